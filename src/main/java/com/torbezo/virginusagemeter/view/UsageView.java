/*
 * An abstract LinearLayout base for usage screens: subclasses fill it from prepaid or postpaid
 * balance data and use the shared helpers here to build cards, dividers, progress bars, expiry
 * rows and footer texts. initLayoutAnimation arms a slide-up animation for the children's next
 * layout, and the animation-end callback removes it again. The two footer helpers add a small text
 * view and then resize it through the LinearLayout params that addView assigns.
 */
package com.torbezo.virginusagemeter.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torbezo.virginusagemeter.R;
import com.torbezo.virginusagemeter.data.PostpaidBalanceCursorWrapper;
import com.torbezo.virginusagemeter.data.PrepaidBalanceCursorWrapper;
import com.torbezo.virginusagemeter.dva.ErrorDialogHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public abstract class UsageView extends LinearLayout implements AnimationListener{
    
    /**
     * Created anew on each addAccuracyDisclaimerSection call and used later by that section's
     * click handler.
     */
    ErrorDialogHelper errorDialogHelper;
    
    public UsageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public UsageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Subclasses populate their views from prepaid balance data here, and from postpaid data in
     * the overload below.
     */
    public abstract void bind(PrepaidBalanceCursorWrapper data);
    
    public abstract void bind(PostpaidBalanceCursorWrapper data);
    
    /**
     * The slideup animation is applied to the children on the next layout pass, and this view
     * listens for its end.
     */
    public void initLayoutAnimation(){
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.slideup);
        LayoutAnimationController controller = new LayoutAnimationController(animation);
        setLayoutAnimation(controller);
        setLayoutAnimationListener(this);
    }
    
    public void clearViews(){
        removeAllViews();
    }

    @Override
    public void onAnimationStart(Animation animation) {}

    @Override
    public void onAnimationEnd(Animation animation) {
        // Removing the controller after one run stops later layouts, such as a rebind, from
        // replaying the animation until initLayoutAnimation is called again.
        setLayoutAnimation(null);
        
    }

    @Override
    public void onAnimationRepeat(Animation animation) {}
    
    protected void addAccuracyDisclaimerSection(String fromScreen){
        errorDialogHelper = new ErrorDialogHelper(UsageView.this.getContext());
        TextView accuracyDisclaimerSection = new TextView(getContext());
        accuracyDisclaimerSection.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.small_font));
        accuracyDisclaimerSection.setShadowLayer(0.2f, 1, 1, getContext().getResources().getColor(R.color.white));
        accuracyDisclaimerSection.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        accuracyDisclaimerSection.setPadding(0, 0, 0, getContext().getResources().getDimensionPixelSize(R.dimen.padding));
        
        accuracyDisclaimerSection.setText(R.string.accuracy_disclaimer);
        // A tap opens a dialog with roaming_17 as its message and roaming_16 as its title; the
        // action callback does nothing.
        accuracyDisclaimerSection.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                String message = getResources().getString(R.string.roaming_17);
                String title = getResources().getString(R.string.roaming_16);
                errorDialogHelper.showDialog(false, false, message, title, 
                    new ErrorDialogHelper.DialogActionCallback() {
                        
                        @Override
                        public void actionCallback() {
                        }
                    }, null, "", "Ok got it");
            }
        });
        
        
        // The layout params exist only after addView gives the child LinearLayout defaults, so
        // they are fetched afterwards. Height 0 with weight 1 then gives the footer a share of the
        // leftover space along this layout's orientation.
        addView(accuracyDisclaimerSection);
        LinearLayout.LayoutParams layoutParams = (android.widget.LinearLayout.LayoutParams) accuracyDisclaimerSection.getLayoutParams();
        setMargins(layoutParams);
        layoutParams.width = LayoutParams.MATCH_PARENT;
        layoutParams.weight = 1.0f;
        layoutParams.height = 0;
    }

    /**
     * Sets the top margin and equal left and right margins from card dimensions; the bottom margin
     * is left as it was.
     */
    protected void setMargins(LinearLayout.LayoutParams layoutParam) {
        layoutParam.topMargin = getContext().getResources().getDimensionPixelSize(R.dimen.card_margins_vertical);
        layoutParam.leftMargin = getContext().getResources().getDimensionPixelSize(R.dimen.card_margins_horizontal);
        layoutParam.rightMargin = getContext().getResources().getDimensionPixelSize(R.dimen.card_margins_horizontal);
    }
    
    /**
     * When the value reaches or passes max, the bar is pinned to max; for example, max 500 and
     * value 620 end at progress 500.
     */
    protected void setProgressBar(ProgressBar progress, int max, int value){
        progress.setMax(max);
        progress.setProgress(value);
        if (progress.getMax() <= progress.getProgress()) {
            progress.setProgress(progress.getMax());
        }
    }
    
    protected void addBalanceLastUpdatedSection(Calendar retrievedDate){
        TextView lastUpdatedSection = new TextView(getContext());
        lastUpdatedSection.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.small_font));
        lastUpdatedSection.setShadowLayer(0.2f, 1, 1, getContext().getResources().getColor(R.color.white));
        lastUpdatedSection.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lastUpdatedSection.setPadding(0, 0, 0, getContext().getResources().getDimensionPixelSize(R.dimen.padding));
        // No locale is passed, so the device default locale formats the date, which is then
        // inserted into the retrieved_on_format string through String.format.
        SimpleDateFormat df = new SimpleDateFormat(getContext().getString(R.string.prepaid_retrieved_date_format));
        String retrievedDateStr = String.format(getContext().getString(R.string.retrieved_on_format), df.format(retrievedDate.getTime()));
        lastUpdatedSection.setText(retrievedDateStr);
        addView(lastUpdatedSection);
        // The same pattern as the disclaimer section: params are read after addView, then given
        // margins and a weighted zero height.
        LinearLayout.LayoutParams layoutParams = (android.widget.LinearLayout.LayoutParams) lastUpdatedSection.getLayoutParams();
        setMargins(layoutParams);
        layoutParams.width = LayoutParams.MATCH_PARENT;
        layoutParams.weight = 1.0f;
        layoutParams.height = 0;
    }
    
    /**
     * Returns a vertical card with the databox background and card padding; it is not attached, so
     * the caller must add it.
     */
    protected LinearLayout buildBlankUsageContainer(Context context){    
        LinearLayout container = new LinearLayout(context);
        container.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.databox));
        container.setOrientation(LinearLayout.VERTICAL);
        container.setPadding(getContext().getResources().getDimensionPixelSize(R.dimen.card_padding_horizontal), 
                getContext().getResources().getDimensionPixelSize(R.dimen.card_padding_top), 
                getContext().getResources().getDimensionPixelSize(R.dimen.card_padding_horizontal), 
                getContext().getResources().getDimensionPixelSize(R.dimen.card_padding_bottom));
        return container;
    }
    
    /**
     * The cast below requires viewGroup to be a LinearLayout, so that addView gives the divider
     * LinearLayout params.
     */
    protected void addDividerLine(ViewGroup viewGroup) {
        LinearLayout divider = new LinearLayout(getContext());
        divider.setBackgroundColor(getResources().getColor(R.color.background_color));
        viewGroup.addView(divider);
        LinearLayout.LayoutParams layoutParams = (android.widget.LinearLayout.LayoutParams) divider.getLayoutParams();
        layoutParams.height = getResources().getDimensionPixelSize(R.dimen.divider_height);
        layoutParams.width = LayoutParams.MATCH_PARENT;
        // Equal padding-sized margins above and below separate the line from its neighbours.
        layoutParams.bottomMargin = getContext().getResources().getDimensionPixelSize(R.dimen.padding);
        layoutParams.topMargin = getContext().getResources().getDimensionPixelSize(R.dimen.padding);
    }
    
    protected void addExpiryDate(LayoutInflater inflater, ViewGroup container, Calendar date) {
        // Inflated with a null parent, so no parent-specific layout params are applied and
        // container's addView supplies defaults; the row's own padding is then cleared.
        View prepaidExpiryDateView = inflater.inflate(R.layout.textbreakdownitem_view, null);
        prepaidExpiryDateView.setPadding(0, 0, 0, 0);
        TextView title = (TextView) prepaidExpiryDateView.findViewById(R.id.textViewBreakdownTitle);
        title.setText(R.string.expires_title);
        title.setTypeface(Typeface.DEFAULT);

        String expiryDate = getContext().getString(R.string.prepaid_date_format);
        // Locale.ENGLISH keeps the expiry date text independent of the device locale, unlike the
        // last-updated footer.
        SimpleDateFormat f = new SimpleDateFormat(expiryDate, Locale.ENGLISH);
        TextView value = (TextView) prepaidExpiryDateView.findViewById(R.id.textViewBreakdownValue);
        value.setText(f.format(date.getTime()));
        container.addView(prepaidExpiryDateView);
    }
}
