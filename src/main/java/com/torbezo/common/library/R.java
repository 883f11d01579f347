package com.torbezo.common.library;

public final class R {
    public static final class layout {
        public static final int main=0x7f03002d;

        public static final int surveyview_view = 0x7f030047;
    }

    public static final class attr {
        public static final int backgroundColor=0x7f010021;
        public static final int descriptivePaddingLeft=0x7f01000c;
        public static final int descriptivePaddingTop=0x7f01000d;
        public static final int descriptiveText=0x7f010009;
        public static final int descriptiveTextAlign=0x7f01000e;
        public static final int descriptiveTextColor=0x7f01000a;
        public static final int descriptiveTextSize=0x7f01000b;

        /**
         * Sets type-face
         */
        public static final int textStyle=0x7f010007;

        public static final int fadingEdgeWidth = 0x7f0100a1;
        public static final int footerColor = 0x7f01009f;
        public static final int footerStrokeWidth = 0x7f01009e;
        public static final int indicatorColor = 0x7f01009b;
        public static final int indicatorLength=0x7f01009a;
        public static final int indicatorStrokeWidth=0x7f010099;
        public static final int inactiveTextColor = 0x7f010097;
        public static final int headerHeight = 0x7f01009d;
        public static final int maxTitleWidthOnScreen = 0x7f0100a0;
        public static final int titleOffset = 0x7f01009c;

        public static final int strokeColor = 0x7f010023;


        public static final int strokeWidth = 0x7f010024;

        public static final int snapToValues = 0x7f010025;

        public static final int textSize = 0x7f010098;
        public static final int textColor = 0x7f010096;

        public static final int focusalpha  = 0x7f01001d;
        public static final int unfocusalpha  = 0x7f01001e;
        public static final int disabledalpha  = 0x7f01001f;
        public static final int isenabled  = 0x7f010020;
        public static final int verticalSpacing  = 0x7f010030;


        public static final int fillColor  = 0x7f010022;
        public static final int maxDataItemsBeforeAveraging  = 0x7f010026;
        public static final int sliderThumbDiameter  = 0x7f010027;
        public static final int sliderThumbImageResourceID  = 0x7f010028;
        public static final int horizontalSpacing  = 0x7f01002f;

        public static final int gravity=0x7f010003;
        public static final int flipBackgroundColor=0x7f010029;
        public static final int flipTextColor=0x7f01002a;
        public static final int roundedCornerRadius=0x7f01002b;
        public static final int showGradient=0x7f01002c;
        public static final int text=0x7f01002d;

        public static final int flipBackgroundDrawable = 0x7f01002e;

        public static final int progressBarDrawable = 0x7f010095;

        public static final int buttonTextColor = 0x7f010093;
        public static final int buttonTextSize = 0x7f010092;
        public static final int buttonDrawable = 0x7f010094;

        public static final int parallaxMinHeight = 0x7f010031;
        public static final int parallaxMaxHeight = 0x7f010032;

        /**
         * Tells what to show in the header in addition to the expandable container
         *
         */
        public static final int headerText = 0x7f01000f;
        /**
         * The textcolor for the header
         *
         */
        public static final int headerTextColor = 0x7f010011;
        /**
         * The textsize for the header
         *
         */
        public static final int headerTextSize = 0x7f010010;
        /**
         * The shadow color directly under the header text
         *
         */
        public static final int headerTextShadowColor = 0x7f010013;
        /**
         * Whether or not the header text should be bold.
         *
         */
        public static final int headerTextBold = 0x7f010012;
        /**
         * The indicator drawable showing the header state.
         *
         */
        public static final int headerStateIndicatorIcon = 0x7f010014;

        /**
         * The header background color.
         *
         */
        public static final int headerBackgroundColor = 0x7f010004;
        /**
         * The divider color
         *
         */
        public static final int dividerColor = 0x7f010015;
        /**
         * The divider width
         *
         */
        public static final int dividerWidth = 0x7f010016;
        /**
         * The distance from the top border to the drawable border.
         */
        public static final int headerPaddingTop = 0x7f010017;
        /**
         * The distance from the bottom border to the drawable border.
         */
        public static final int headerPaddingBottom = 0x7f010018;
        /**
         * The distance from the left border to the drawable border.
         */
        public static final int headerPaddingLeft = 0x7f010019;
        /**
         * The distance from the right border to the drawable border.
         */
        public static final int headerPaddingRight = 0x7f01001a;
        /**
         * The content background color.
         *
         */
        public static final int contentBackgroundColor = 0x7f01001b;

        public static final int layoutExpanded = 0x7f01001c;
    }

    public static final class style {
        /**
         * Transparent Theme
         */
        public static final int Theme_Transparent = 0x7f0c0063;

        public static final int ViewPagerHeaderView = 0x7f0c0064;
    }

    public static final class id {
        public static final int bold=0x7f0d0004;
        public static final int bottom=0x7f0d0007;
        public static final int center=0x7f0d0001;
        public static final int italic=0x7f0d0005;
        public static final int left=0x7f0d0000;
        public static final int normal=0x7f0d0003;
        public static final int right=0x7f0d0002;
        public static final int top=0x7f0d0006;

        public static final int surveyQuestionContainer = 0x7f0d0125;
        public static final int buttonSurveyNext=0x7f0d0128;
        public static final int buttonSurveyPrev=0x7f0d0127;
        public static final int progressBarProgress=0x7f0d0126;
    }

    public static final class dimen {
        public static final int viewpagerheader_selectorlinewidth = 0x7f080058;
        public static final int viewpagerheader_selectorlineheight = 0x7f080057;
        public static final int viewpagerheader_footerlineheight = 0x7f080054;
        public static final int viewpagerheader_fadewidth = 0x7f080053;
        public static final int viewpagerheader_height = 0x7f080055;
        public static final int viewpagerheader_titlepaddingbottom = 0x7f08005a;
        public static final int viewpagerheader_maximumtitlewidth = 0x7f080056;

        public static final int viewpagerheader_titlefontsize = 0x7f080059;
    }

    public static final class color {
        public static final int viewpagerheader_backgroundstartgradientoverlay = 0x7f0e0023;
        public static final int viewpagerheader_backgroundendgradientoverlay = 0x7f0e0022;

        public static final int viewpagerheader_selectedtitlecolor = 0x7f0e0025;

        public static final int viewpagerheader_endfadecolor = 0x7f0e0024;
        public static final int viewpagerheader_startfadecolor  = 0x7f0e0027;
        public static final int viewpagerheader_selectorcolor = 0x7f0e0026;
    }

    public static final class drawable {
        public static final int ic_launcher=0x7f0200c3;
    }


    public static final class string {
        public static final int app_name=0x7f070037;
    }
    public static final class styleable {
        /**
         * <p>This symbol is the offset where the {@link com.torbezo.common.library.R.attr#backgroundColor}
         * attribute's value can be found in the {@link #FilledBarGraphView} array.
         *
         * @attr description
         */
        public static final int FilledBarGraphView_backgroundColor = 0x00000000;
        /**
         * <p>This symbol is the offset where the {@link com.torbezo.common.library.R.attr#fillColor}
         * attribute's value can be found in the {@link #FilledBarGraphView} array.
         *
         * @attr description
         */
        public static final int FilledBarGraphView_fillColor = 0x00000001;
        /**
         * <p>This symbol is the offset where the {@link com.torbezo.common.library.R.attr#strokeColor}
         * attribute's value can be found in the {@link #FilledBarGraphView} array.
         *
         * @attr description
         */
        public static final int FilledBarGraphView_strokeColor = 0x00000002;
        /**
         * <p>This symbol is the offset where the {@link com.torbezo.common.library.R.attr#strokeWidth}
         * attribute's value can be found in the {@link #FilledBarGraphView} array.
         *
         * @attr description
         */
        public static final int FilledBarGraphView_strokeWidth = 0x00000003;
        /**
         * <p>This symbol is the offset where the {@link com.torbezo.common.library.R.attr#snapToValues}
         * attribute's value can be found in the {@link #FilledBarGraphView} array.
         *
         * @attr description
         */
        public static final int FilledBarGraphView_snapToValues = 0x00000004;
        /**
         * <p>This symbol is the offset where the {@link com.torbezo.common.library.R.attr#maxDataItemsBeforeAveraging}
         * attribute's value can be found in the {@link #FilledBarGraphView} array.
         *
         * @attr description
         */
        public static final int FilledBarGraphView_maxDataItemsBeforeAveraging = 0x00000005;
        /**
         * <p>This symbol is the offset where the {@link com.torbezo.common.library.R.attr#sliderThumbDiameter}
         * attribute's value can be found in the {@link #FilledBarGraphView} array.
         *
         * @attr description
         */
        public static final int FilledBarGraphView_sliderThumbDiameter = 0x00000006;
        /**
         * <p>This symbol is the offset where the {@link com.torbezo.common.library.R.attr#sliderThumbImageResourceID}
         * attribute's value can be found in the {@link #FilledBarGraphView} array.
         *
         * @attr description
         */
        public static final int FilledBarGraphView_sliderThumbImageResourceID = 0x00000007;

        public static final int FilledBarGraphView_textColor = 0x00000008;

        public static final int FilledBarGraphView_textSize = 0x00000009;

        public final static int[] FilledBarGraphView = {
                R.attr.backgroundColor,
                R.attr.fillColor,
                R.attr.strokeColor,
                R.attr.strokeWidth,
                R.attr.snapToValues,
                R.attr.maxDataItemsBeforeAveraging,
                R.attr.sliderThumbDiameter,
                R.attr.sliderThumbImageResourceID,
                R.attr.textColor,
                R.attr.textSize
        };

        public static final int FlowLayout_verticalSpacing = 0x00000001;
        /**
         * <p>This symbol is the offset where the {@link com.torbezo.common.library.R.attr#horizontalSpacing}
         * attribute's value can be found in the {@link #FlowLayout} array.
         *
         * @attr description
         */
        public static final int FlowLayout_horizontalSpacing = 0x00000000;

        public static final int FadingButtonImageView_focusalpha = 0x00000000;
        public static final int FadingButtonImageView_unfocusalpha = 0x00000001;
        public static final int FadingButtonImageView_disabledalpha = 0x00000002;
        public static final int FadingButtonImageView_isenabled = 0x00000003;

        public static final int FlipView_gravity = 0;
        public static final int FlipView_flipBackgroundColor=1;
        public static final int FlipView_flipTextColor = 0x00000002;
        public static final int FlipView_roundedCornerRadius=3;
        public static final int FlipView_showGradient=4;
        public static final int FlipView_text=5;
        public static final int FlipView_flipBackgroundDrawable=6;

        public static final int FlipView_textSize = 7;

        public static final int[] FlipView = {
                R.attr.gravity,R.attr.flipBackgroundColor,
                R.attr.flipTextColor,R.attr.roundedCornerRadius,
                R.attr.showGradient,R.attr.text, R.attr.flipBackgroundDrawable,
                R.attr.textSize
        };

        public static final int ExpandableLinearLayout_headerBackgroundColor = 0;
        public static final int ExpandableLinearLayout_headerText = 1;
        public static final int ExpandableLinearLayout_headerTextBold = 4;
        public static final int ExpandableLinearLayout_headerTextColor = 3;
        public static final int ExpandableLinearLayout_headerTextSize = 2;
        public static final int ExpandableLinearLayout_headerTextShadowColor = 5;
        public static final int ExpandableLinearLayout_headerStateIndicatorIcon = 6;

        public static final int ExpandableLinearLayout_dividerColor = 7;
        public static final int ExpandableLinearLayout_dividerWidth = 8;

        public static final int ExpandableLinearLayout_headerPaddingTop = 9;
        public static final int ExpandableLinearLayout_headerPaddingBottom = 10;
        public static final int ExpandableLinearLayout_headerPaddingLeft = 11;

        public static final int ExpandableLinearLayout_headerPaddingRight=  12;

        public static final int ExpandableLinearLayout_contentBackgroundColor = 13;
        public static final int ExpandableLinearLayout_layoutExpanded = 14;

        public static final int ViewPagerHeaderView_textSize = 0x00000004;
        public static final int ViewPagerHeaderView_textColor = 0x00000002;

        public static final int ViewPagerHeaderView_textStyle = 0;
        public static final int ViewPagerHeaderView_inactiveTextColor = 0x00000003;
        public static final int ViewPagerHeaderView_indicatorColor = 0x00000007;
        public static final int ViewPagerHeaderView_titleOffset = 0x00000008;
        public static final int ViewPagerHeaderView_backgroundColor = 0x00000001;
        public static final int ViewPagerHeaderView_indicatorStrokeWidth =  0x00000005;
        public static final int ViewPagerHeaderView_indicatorLength = 0x00000006;
        public static final int ViewPagerHeaderView_headerHeight = 0x00000009;
        public static final int ViewPagerHeaderView_footerStrokeWidth = 0x0000000a;
        public static final int ViewPagerHeaderView_footerColor = 0x0000000b;
        public static final int ViewPagerHeaderView_maxTitleWidthOnScreen = 0x0000000c;
        public static final int ViewPagerHeaderView_fadingEdgeWidth = 0x0000000d;

        public final static int[] VenueProfileImageGallery = {
                16842828};

        public static final int VenueProfileImageGallery_android_galleryItemBackground = 0;

        /**
         * Attributes that can be used with a PageIndicatorView.
         * <p/>
         */
        public static final int[] PageIndicatorView = { R.attr.backgroundColor, R.attr.indicatorColor, };

        public static final int PageIndicatorView_backgroundColor = 0x00000000;

        public static final int PageIndicatorView_indicatorColor = 0x00000001;

        public static final int SurveyWizardView_buttonTextSize = 0x00000000;

        public static final int SurveyWizardView_buttonTextColor = 0x00000001;

        public static final int SurveyWizardView_buttonDrawable = 0x00000002;

        public static final int SurveyWizardView_progressBarDrawable = 0x00000003;

        public static final int[] SurveyWizardView = { R.attr.buttonTextSize, R.attr.buttonTextColor,
                R.attr.buttonDrawable, R.attr.progressBarDrawable };

        public static final int[] ListView = { R.attr.parallaxMinHeight, R.attr.parallaxMaxHeight, };

        public static final int ListView_parallaxMinHeight = 0;
        public static final int ListView_parallaxMaxHeight = 1;


        public final static int[] ViewPagerHeaderView = { R.attr.textStyle,  R.attr.backgroundColor,
                R.attr.textColor, R.attr.inactiveTextColor, R.attr.textSize,
                R.attr.indicatorStrokeWidth, R.attr.indicatorLength, R.attr.indicatorColor,  R.attr.titleOffset,
                R.attr.headerHeight, R.attr.footerStrokeWidth, R.attr.footerColor,   R.attr.maxTitleWidthOnScreen,
                R.attr.fadingEdgeWidth};
        /**
         * Attributes that can be used with a DescriptiveEditText.
         */
        public final static int[] DescriptiveEditText={
            R.attr.descriptiveText,
            R.attr.descriptiveTextColor,
            R.attr.descriptiveTextSize,
            R.attr.descriptivePaddingLeft,
            R.attr.descriptivePaddingTop,
            R.attr.descriptiveTextAlign,
        };
        public final static int DescriptiveEditText_descriptiveText=0;
        public final static int DescriptiveEditText_descriptiveTextSize=2;
        public final static int DescriptiveEditText_descriptiveTextColor=1;
        public final static int DescriptiveEditText_descriptivePaddingTop=4;
        public final static int DescriptiveEditText_descriptivePaddingLeft=3;
        public final static int DescriptiveEditText_descriptiveTextAlign=5;

        public final static int[] ExpandableLinearLayout = {
                R.attr.headerBackgroundColor,
                R.attr.headerText,
                R.attr.headerTextSize,
                R.attr.headerTextColor,
                R.attr.headerTextBold,
                R.attr.headerTextShadowColor,
                R.attr.headerStateIndicatorIcon,
                R.attr.dividerColor,
                R.attr.dividerWidth,
                R.attr.headerPaddingTop,
                R.attr.headerPaddingBottom,
                R.attr.headerPaddingLeft,
                R.attr.headerPaddingRight,
                R.attr.contentBackgroundColor,
                R.attr.layoutExpanded
        };

        public final static int[] FadingButtonImageView = {
            R.attr.focusalpha,
            R.attr.unfocusalpha,
            R.attr.disabledalpha,
            R.attr.isenabled
        };

        public final static int[]  FlowLayout = {
                R.attr.horizontalSpacing,
                R.attr.verticalSpacing
        };
    }
}
