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
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Transformation;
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

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    @Rule
    public StandIn standIn = new StandIn();

    /**
     * JUnit makes a new test instance per test, so each test gets its own fresh activity.
     */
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
        // A second request for the same position must return the same page without inflating
        // again; the listener counts the inflations.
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
        // Without smooth scrolling the jump is immediate, so the header's index and the selection
        // callback are checked right after the call.
        pager.setCurrentItem(1, false);
        assertEquals(1, header.getActivePageIndex());
        assertFalse(header.isLoading());
        // The listener set on the header hears the selection exactly once.
        assertEquals(Arrays.asList(1), selected);

        // A drag on the header that a parent takes over ends with a cancel, which ends the drag.
        activity.setContentView(pager);
        // Runs the tasks posted while setting the content view before any touch is sent.
        shadowOf(Looper.getMainLooper()).idle();
        // At 480 by 60 the touch points at x 400, 300 and 200 all fall inside the header.
        layout(header, 480, 60);
        // Two moves of 100 px to the left are expected to start a fake drag on the pager.
        header.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 400, 30, 0));
        header.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 300, 30, 0));
        header.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 200, 30, 0));
        assertTrue(pager.isFakeDragging());
        // A cancel, not an up, must still end the fake drag.
        header.onTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_CANCEL, 200, 30, 0));
        assertFalse(pager.isFakeDragging());
    }

    private static void layout(View view, int width, int height) {
        // EXACTLY specs force the given size whatever the view asks for.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    /** Records the colour each text is drawn in and where each line is drawn. */
    private static class RecordingCanvas extends Canvas {
        final Map<String, Integer> textColors = new HashMap<>();
        final List<float[]> lines = new ArrayList<>();

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            textColors.put(text, paint.getColor());
        }

        @Override
        public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
            // Only the x ends are kept; the tests check horizontal spans only.
            lines.add(new float[] { startX, stopX });
        }
    }

    @Test
    public void headerDrawsTitlesBesideTheActiveOneInTheInactiveColour() {
        // Active text in opaque red, the others in opaque blue, as ARGB hex.
        AttributeSet colours = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.textColor, "#FFFF0000")
                .addAttribute(R.attr.inactiveTextColor, "#FF0000FF").build();
        ViewPagerHeaderView header = new ViewPagerHeaderView(activity, colours);
        header.setTitleProvider(position -> "Page " + position);
        layout(header, 480, 60);
        // Drawn before any pager is set: the titles are there, the next one is not known yet.
        header.draw(new RecordingCanvas());

        ViewPager pager = new ViewPager(activity, noAttributes);
        ViewPagerAdapter adapter = new ViewPagerAdapter(activity);
        for (int i = 0; i < 3; i++) {
            adapter.addViewLayout(com.torbezo.virginusagemeter.R.layout.explainusagebox_view, "Page " + i);
        }
        pager.setAdapter(adapter);
        header.setViewPager(pager);
        // Position 1 with zero offset makes page 1 the active title, with pages 0 and 2 beside it.
        header.onPageScrolled(1, 0, 0);
        RecordingCanvas canvas = new RecordingCanvas();
        header.draw(canvas);
        assertEquals(Integer.valueOf(0xFFFF0000), canvas.textColors.get("Page 1"));
        assertEquals(Integer.valueOf(0xFF0000FF), canvas.textColors.get("Page 0"));
        assertEquals(Integer.valueOf(0xFF0000FF), canvas.textColors.get("Page 2"));
    }

    @Test
    public void pageIndicatorSplitsItsOwnWidthBetweenThePages() {
        PageIndicatorView indicator = new PageIndicatorView(activity, noAttributes);
        indicator.setTotalPages(3);
        indicator.onPageScrolled(1, 0, 0);
        // Worked: 150 px over 3 pages is 50 px a page, so page 1 spans 50 to 100.
        layout(indicator, 150, 10);
        RecordingCanvas canvas = new RecordingCanvas();
        indicator.draw(canvas);
        // The background line, then the selector over the second third.
        assertEquals(150, canvas.lines.get(0)[1], 0.001f);
        assertEquals(50, canvas.lines.get(1)[0], 0.001f);
        assertEquals(100, canvas.lines.get(1)[1], 0.001f);
    }

    @Test
    public void viewAdapterSkipsGoneViewsAndKeepsDisabledOnes() {
        ViewAdapter adapter = new ViewAdapter();
        TextView gone = new TextView(activity);
        gone.setVisibility(View.GONE);
        TextView shown = new TextView(activity);
        TextView last = new TextView(activity);
        adapter.addView(gone);
        adapter.addView(shown, false);
        adapter.addView(last);
        // The gone view is left out of the count, while the view added with false stays, disabled.
        assertEquals(2, adapter.getCount());
        assertSame(shown, adapter.getView(0, null, null));
        assertSame(last, adapter.getView(1, null, null));
        assertFalse(adapter.isEnabled(0));
        assertTrue(adapter.isEnabled(1));
        // The type count matches all three views added, the gone one included, although the count
        // is 2.
        assertEquals(3, adapter.getViewTypeCount());
    }

    @Test
    public void graphAveragesItemsPastTheLimitIntoTheKeptOnes() {
        FilledLineGraphView graph = new FilledLineGraphView(activity, noAttributes);
        List<FilledLineGraphView.LineGraphItem> data = new ArrayList<>();
        for (int i = 1; i <= 6; i++) {
            // Date takes the year minus 1900 and a zero-based month, so these are 1 to 6 January
            // 2024 with values 1 to 6.
            data.add(new DateLineGraphDataItem(i, new Date(2024 - 1900, 0, i)));
        }
        graph.setData(data);
        graph.setMaxDataItems(4);
        final List<Float> values = new ArrayList<>();
        graph.setOnSliderValueChangeListener((value, label) -> values.add(value));
        // Laid out and drawn before the touch, so the slider meets a sized view.
        graph.layout(0, 0, 400, 300);
        graph.draw(new Canvas(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)));
        // The slider dragged to the left edge snaps to the first point.
        graph.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 150, 0));
        graph.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 150, 0));
        // Every third item is kept and takes the average of the dropped items after it, here
        // (2 + 3) / 2; the caller's items keep their own values.
        assertEquals(2.5f, values.get(values.size() - 1), 0.001f);
        for (int i = 0; i < 6; i++) {
            assertEquals(i + 1, data.get(i).getValue(), 0.001f);
        }
        // With no reference date the label is month and day; against a date in the same month
        // (below) only the day shows.
        assertEquals("Jan 02", data.get(1).getLabelString(null));

        // An empty set draws just the background.
        graph.setData(new ArrayList<FilledLineGraphView.LineGraphItem>());
        graph.draw(new Canvas(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)));
        // The caller's items still work after the graph moved on to an empty set.
        assertEquals("02", data.get(1).getLabelString(new Date(2024 - 1900, 0, 1)));
    }

    @Test
    public void expandableLayoutTogglesOnSetExpanded() {
        ExpandableLinearLayout layout = new ExpandableLinearLayout(activity, noAttributes);
        layout.addView(new TextView(activity));
        layout.setExpanded(true);
        Animation animation = layout.getAnimation();
        assertNotNull(animation);
        // Asking again for the state already set keeps the running animation and starts no new
        // one.
        layout.setExpanded(true);
        assertSame(animation, layout.getAnimation());

        // Made in code, it takes the default header and draws.
        ExpandableLinearLayout inCode = new ExpandableLinearLayout(activity);
        inCode.addView(new TextView(activity));
        // An unspecified height lets the layout choose its own. The bitmap height is at least 1
        // because Bitmap.createBitmap rejects a zero height.
        inCode.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        inCode.layout(0, 0, 300, inCode.getMeasuredHeight());
        inCode.draw(new Canvas(Bitmap.createBitmap(300, Math.max(1, inCode.getMeasuredHeight()), Bitmap.Config.ARGB_8888)));
        assertTrue(inCode.getMeasuredHeight() > 0);
    }

    @Test
    public void fadingButtonDimsWhenDisabled() {
        FadingButtonImageView button = new FadingButtonImageView(activity, noAttributes);
        button.setImageDrawable(new ColorDrawable(0xFFCC0000));
        // Opaque when enabled; disabled dims to 180 of 255, about 71 percent.
        assertEquals(255, button.getImageAlpha());
        button.setEnabled(false);
        assertEquals(180, button.getImageAlpha());
        assertFalse(button.isEnabled());

        // The one-argument constructor must dim the same way.
        FadingButtonImageView inCode = new FadingButtonImageView(activity);
        inCode.setImageDrawable(new ColorDrawable(0xFFCC0000));
        inCode.setEnabled(false);
        assertEquals(180, inCode.getImageAlpha());
    }

    @Test
    public void flipViewAnimatesOnlyToANewValue() {
        FlipView flip = new FlipView(activity, noAttributes);
        flip.setText("5");
        // Flipping to the value already shown starts no animation.
        flip.flipClockDownTo("5");
        assertEquals(null, flip.getAnimation());
        flip.flipClockDownTo("6");
        Animation flipping = flip.getAnimation();
        assertNotNull(flipping);
        // A tap released while the flip runs leaves it to finish on the new value.
        flip.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        Transformation frame = new Transformation();
        // The first frame fixes the start at 1000 ms; the later frames move 200 and 500 ms past
        // it.
        flipping.getTransformation(1000, frame);
        flipping.getTransformation(1200, frame);
        flipping.getTransformation(1500, frame);
        // Asking again for the value being shown keeps the same animation object.
        flip.flipClockDownTo("6");
        assertSame(flipping, flip.getAnimation());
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
            // -1 means no question is shown yet; the pre-increment makes the first call return
            // questions[0].
            int index = -1;

            public Object getNextQuestion() {
                // Past the last question this returns null, which the test expects to finish the
                // survey.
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
                // An empty string means the answer is valid; any other text is the error passed to
                // onSurveyInvalidAnswer.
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
        // With an empty answer the first click gives one invalid event and does not move on.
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
                // Like the other callbacks, errors are told on the main thread.
                results.add(Looper.myLooper() == Looper.getMainLooper() ? statusCode : "off the main thread");
            }
        };
        downloader.beginDownloadToString("http://127.0.0.1:8089/geofences.json", listener);
        StandIn.waitFor(() -> results.size() == 1);
        // A page of several lines keeps its line breaks.
        assertEquals(new String(Files.readAllBytes(Paths.get("stubs/server/geofences.json")), StandardCharsets.UTF_8), results.get(0));
        // Refused requests do not hold on to the client's connections: a download after them
        // still gets through.
        for (int i = 0; i < 3; i++) {
            downloader.beginDownloadToString("http://127.0.0.1:8089/missing", listener);
        }
        downloader.beginDownloadToString("http://127.0.0.1:8089/help/page", listener);
        // Worked: 1 first page, plus 3 refused requests at 2 callbacks each, plus 1 page makes 8
        // results.
        StandIn.waitFor(() -> results.size() == 8);
        // Each refused request reports its 404 through onDownloadError first, then null through
        // onDownloadFinished.
        assertEquals(Arrays.asList(404, null, 404, null, 404, null, "<html><body>/help/page</body></html>"), results.subList(1, 8));
    }

    @Test
    public void imageCacheIsOneSharedTable() {
        ColorDrawable image = new ColorDrawable(0xFF00FF00);
        // Both calls must return the same cache, or the put would not be seen by the get.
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
        // 500 ms is well past the 100 ms duration, so the animation must end.
        ShadowSystemClock.advanceBy(Duration.ofMillis(500));
        StandIn.waitFor(ended::get);
    }

    @Test
    public void soundPlaysAtTheMusicStreamVolume() {
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Integer division: a maximum of 15 would give 7, so the ratio is 7/15 rather than exactly
        // 0.5.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, 0);
        SoundPool pool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        int rawSound = com.torbezo.virginusagemeter.R.raw.purchasesuccess;
        int sound = pool.load(activity, rawSound, 1);
        com.torbezo.common.library.audio.AudioUtils.playSound(sound, audio, pool);
        assertTrue(shadowOf(pool).wasResourcePlayed(rawSound));
        // The expected value comes from the volume actually set, not from 0.5.
        float expected = (float) audio.getStreamVolume(AudioManager.STREAM_MUSIC) / audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        assertEquals(expected, shadowOf(pool).getResourcePlaybacks(rawSound).get(0).leftVolume, 0.001f);
    }

    @Test
    public void utilitiesConvertAndParse() throws Exception {
        ContentValues values = new ContentValues();
        // A JSON null price has to fall back to the default, 7.5.
        JSONObject json = new JSONObject("{\"kb\":1024,\"name\":\"pack\",\"price\":null}");
        JSONUtils.longToContentValuesIfExist(values, json, "kb", "included_kb");
        // A key that is absent adds nothing to the values.
        JSONUtils.stringToContentValuesIfExist(values, json, "missing", "missing");
        assertEquals(Long.valueOf(1024), values.getAsLong("included_kb"));
        assertFalse(values.containsKey("missing"));
        assertEquals(7.5, JSONUtils.getDoubleWithDefault(json, "price", 7.5), 0);

        assertEquals(3, MathUtils.tryParseInt("3", -1));
        assertEquals(-1, MathUtils.tryParseInt("three", -1));
        // Sydney to Melbourne is about 713 km.
        assertEquals(713, LocationUtils.getDistanceBetweenCoordinates(-33.8688, 151.2093, -37.8136, 144.9631), 10);
        assertEquals(0, LocationUtils.getDistanceBetweenCoordinates(-22.3545, -82.3344, -22.3545, -82.3344), 0.001);
        // dp to px multiplies by the density; at density 1.5, 10 dp is 15 px.
        assertEquals(activity.getResources().getDisplayMetrics().density * 10, GeneralUtils.convertDPToPX(activity, 10), 0.001f);
    }
}
