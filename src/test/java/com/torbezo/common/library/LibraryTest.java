package com.torbezo.common.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.TextView;

import com.torbezo.common.library.graph.DateLineGraphDataItem;
import com.torbezo.common.library.graph.FilledLineGraphView;
import com.torbezo.common.library.net.html.HttpDownloader;
import com.torbezo.common.library.net.html.OnDownloadListener;
import com.torbezo.common.library.thirdparty.UrlImageCache;
import com.torbezo.common.library.utils.GeneralUtils;
import com.torbezo.common.library.utils.JSONUtils;
import com.torbezo.common.library.utils.LocationUtils;
import com.torbezo.common.library.utils.MathUtils;
import com.torbezo.common.library.widgets.ExpandableLinearLayout;
import com.torbezo.common.library.widgets.FadingButtonImageView;
import com.torbezo.common.library.widgets.FlipView;
import com.torbezo.common.library.widgets.OnSurveyStateChangeListener;
import com.torbezo.common.library.widgets.PageIndicatorView;
import com.torbezo.common.library.widgets.SurveyAdapter;
import com.torbezo.common.library.widgets.SurveyWizardView;
import com.torbezo.common.library.widgets.ViewAdapter;
import com.torbezo.common.library.widgets.ViewPager;
import com.torbezo.common.library.widgets.ViewPagerHeaderView;
import com.torbezo.virginusagemeter.StandIn;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    @Rule
    public StandIn standIn = new StandIn();

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final AttributeSet noAttributes = Robolectric.buildAttributeSet().build();

    @Test
    public void pagerAdapterInflatesPagesOnceAndHeaderFollowsThePager() {
        ViewPagerAdapter adapter = new ViewPagerAdapter(activity);
        adapter.addViewLayout(com.torbezo.virginusagemeter.R.layout.explainusagebox_view, "First");
        adapter.addViewLayout(com.torbezo.virginusagemeter.R.layout.textusagebox_view, "Second");
        final AtomicInteger created = new AtomicInteger();
        adapter.setOnViewCreatedListener((root, newView, layout) -> created.incrementAndGet());
        ViewPager pager = new ViewPager(activity, noAttributes);
        Object page = adapter.instantiateItem(pager, 1);
        assertSame(page, adapter.instantiateItem(pager, 1));
        assertEquals(1, created.get());
        assertEquals(1, pager.getChildCount());
        assertEquals("Second", adapter.getTitle(1));

        pager.setAdapter(adapter);
        ViewPagerHeaderView header = new ViewPagerHeaderView(activity, noAttributes);
        header.setTitleProvider(adapter);
        header.setViewPager(pager);
        PageIndicatorView indicator = new PageIndicatorView(activity, noAttributes);
        final List<Integer> selected = new ArrayList<>();
        header.setOnPageChangeListener(new android.support.v4.view.ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selected.add(position);
                indicator.onPageSelected(position);
            }
        });
        pager.setCurrentItem(1, false);
        assertEquals(1, header.getActivePageIndex());
        assertFalse(header.isLoading());
        assertEquals(Arrays.asList(1), selected);
    }

    @Test
    public void viewAdapterSkipsGoneViewsAndKeepsDisabledOnes() {
        ViewAdapter adapter = new ViewAdapter();
        TextView gone = new TextView(activity);
        gone.setVisibility(View.GONE);
        TextView shown = new TextView(activity);
        adapter.addView(gone);
        adapter.addView(shown, false);
        assertSame(shown, adapter.getView(0, null, null));
        assertFalse(adapter.isEnabled(1));
        assertEquals(2, adapter.getViewTypeCount());
    }

    @Test
    public void graphAveragesItemsPastTheLimitIntoTheKeptOnes() {
        FilledLineGraphView graph = new FilledLineGraphView(activity, noAttributes);
        List<FilledLineGraphView.LineGraphItem> data = new ArrayList<>();
        for (int i = 1; i <= 6; i++) {
            data.add(new DateLineGraphDataItem(i, new Date(2024 - 1900, 0, i)));
        }
        graph.setMaxDataItems(4);
        graph.setData(data);
        // Every third item is kept and takes the average of the dropped items after it; the last
        // item is never averaged.
        assertEquals(2.5f, data.get(0).getValue(), 0.001f);
        assertEquals(5f, data.get(3).getValue(), 0.001f);
        assertEquals(6f, data.get(5).getValue(), 0.001f);
        assertEquals("Jan 02", data.get(1).getLabelString(null));
        assertEquals("02", data.get(1).getLabelString(new Date(2024 - 1900, 0, 1)));
    }

    @Test
    public void expandableLayoutTogglesOnSetExpanded() {
        ExpandableLinearLayout layout = new ExpandableLinearLayout(activity, noAttributes);
        layout.addView(new TextView(activity));
        layout.setExpanded(true);
        Animation animation = layout.getAnimation();
        assertNotNull(animation);
        layout.setExpanded(true);
        assertSame(animation, layout.getAnimation());
    }

    @Test
    public void fadingButtonDimsWhenDisabled() {
        FadingButtonImageView button = new FadingButtonImageView(activity, noAttributes);
        button.setImageDrawable(new ColorDrawable(0xFFCC0000));
        assertEquals(255, button.getImageAlpha());
        button.setEnabled(false);
        assertEquals(180, button.getImageAlpha());
    }

    @Test
    public void flipViewAnimatesOnlyToANewValue() {
        FlipView flip = new FlipView(activity, noAttributes);
        flip.setText("5");
        flip.flipClockDownTo("5");
        assertEquals(null, flip.getAnimation());
        flip.flipClockDownTo("6");
        assertNotNull(flip.getAnimation());
    }

    @Test
    public void surveyRefusesInvalidAnswersAndFinishes() {
        SurveyWizardView survey = new SurveyWizardView(activity, noAttributes);
        final List<String> events = new ArrayList<>();
        survey.setOnStateChangeListener(new OnSurveyStateChangeListener() {
            @Override
            public void onSurveyInvalidAnswer(String error) {
                events.add("invalid: " + error);
            }

            @Override
            public void onSurveyFinished(SurveyWizardView surveyView) {
                events.add("finished");
            }
        });
        survey.setAdapter(new SurveyAdapter() {
            final String[] questions = { "Name?", "Postcode?" };
            int index = -1;

            public Object getNextQuestion() {
                return index + 1 < questions.length ? questions[++index] : null;
            }

            public Object getPrevQuestion() {
                return index > 0 ? questions[--index] : null;
            }

            public View getView(View convertView, Object question) {
                EditText answer = new EditText(activity);
                answer.setHint((String) question);
                return answer;
            }

            public String evaluationQuestion(View view, Object question) {
                return ((EditText) view).getText().length() == 0 ? "An answer is needed" : "";
            }

            public int getQuestionIndex() {
                return index;
            }

            public int getCount() {
                return questions.length;
            }
        });
        ViewGroup container = (ViewGroup) survey.findViewById(R.id.surveyQuestionContainer);
        View next = survey.findViewById(R.id.buttonSurveyNext);
        next.performClick();
        assertEquals(Arrays.asList("invalid: An answer is needed"), events);
        ((EditText) container.getChildAt(0)).setText("Sam");
        next.performClick();
        assertEquals("Postcode?", ((EditText) container.getChildAt(0)).getHint());
        ((EditText) container.getChildAt(0)).setText("2000");
        next.performClick();
        assertEquals("finished", events.get(events.size() - 1));
    }

    @Test
    public void downloaderReportsContentAndErrors() throws Exception {
        HttpDownloader downloader = new HttpDownloader(activity);
        final List<Object> results = new ArrayList<>();
        OnDownloadListener listener = new OnDownloadListener() {
            public void onDownloadProgress(Long current, Long total) {
            }

            public void onDownloadFinished(String identifier, Object object) {
                results.add(object);
            }

            public void onDownloadError(int statusCode, String error) {
                results.add(statusCode);
            }
        };
        downloader.beginDownloadToString("http://127.0.0.1:8089/help/page", listener);
        StandIn.waitFor(() -> results.size() == 1);
        assertEquals("<html><body>/help/page</body></html>", results.get(0));
        downloader.beginDownloadToString("http://127.0.0.1:8089/missing", listener);
        StandIn.waitFor(() -> results.size() == 3);
        assertEquals(404, results.get(1));
        assertEquals(null, results.get(2));
    }

    @Test
    public void imageCacheIsOneSharedTable() {
        ColorDrawable image = new ColorDrawable(0xFF00FF00);
        UrlImageCache.getInstance().put("http://127.0.0.1:8089/logo.png", image);
        assertSame(image, UrlImageCache.getInstance().get("http://127.0.0.1:8089/logo.png"));
    }

    @Test
    public void animationObjectRunsTheAnimationToItsEnd() throws Exception {
        AlphaAnimation fade = new AlphaAnimation(1f, 0f);
        fade.setDuration(100);
        final AtomicBoolean started = new AtomicBoolean();
        final AtomicBoolean ended = new AtomicBoolean();
        fade.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
                started.set(true);
            }

            public void onAnimationEnd(Animation animation) {
                ended.set(true);
            }

            public void onAnimationRepeat(Animation animation) {
            }
        });
        AnimationObject runner = new AnimationObject();
        runner.setAnimation(fade);
        runner.startAnimation();
        // The animation's first frame fixes its start; the clock moves only when told to here.
        StandIn.waitFor(started::get);
        ShadowSystemClock.advanceBy(Duration.ofMillis(500));
        StandIn.waitFor(ended::get);
    }

    @Test
    public void soundPlaysAtTheMusicStreamVolume() {
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, 0);
        SoundPool pool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        int rawSound = com.torbezo.virginusagemeter.R.raw.purchasesuccess;
        int sound = pool.load(activity, rawSound, 1);
        com.torbezo.common.library.audio.AudioUtils.playSound(sound, audio, pool);
        assertTrue(shadowOf(pool).wasResourcePlayed(rawSound));
        float expected = (float) audio.getStreamVolume(AudioManager.STREAM_MUSIC) / audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        assertEquals(expected, shadowOf(pool).getResourcePlaybacks(rawSound).get(0).leftVolume, 0.001f);
    }

    @Test
    public void utilitiesConvertAndParse() throws Exception {
        ContentValues values = new ContentValues();
        JSONObject json = new JSONObject("{\"kb\":1024,\"name\":\"pack\",\"price\":null}");
        JSONUtils.longToContentValuesIfExist(values, json, "kb", "included_kb");
        JSONUtils.stringToContentValuesIfExist(values, json, "missing", "missing");
        assertEquals(Long.valueOf(1024), values.getAsLong("included_kb"));
        assertFalse(values.containsKey("missing"));
        assertEquals(7.5, JSONUtils.getDoubleWithDefault(json, "price", 7.5), 0);

        assertEquals(3, MathUtils.tryParseInt("3", -1));
        assertEquals(-1, MathUtils.tryParseInt("three", -1));
        // Sydney to Melbourne is about 713 km.
        assertEquals(713, LocationUtils.getDistanceBetweenCoordinates(-33.8688, 151.2093, -37.8136, 144.9631), 10);
        assertEquals(activity.getResources().getDisplayMetrics().density * 10, GeneralUtils.convertDPToPX(activity, 10), 0.001f);
    }
}
