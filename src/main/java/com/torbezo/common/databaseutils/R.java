package com.torbezo.common.databaseutils;

public final class R {
    public static final class anim {
    }

    public static final class attr {
        public static final int actionBarDivider = 0x7f010057;
        public static final int actionBarItemBackground = 0x7f010058;
        public static final int actionBarSize = 0x7f010056;
        public static final int actionBarSplitStyle = 0x7f010054;
        public static final int actionBarStyle = 0x7f010053;
        public static final int actionBarTabBarStyle = 0x7f010050;
        public static final int actionBarTabStyle = 0x7f01004f;
        public static final int actionBarTabTextStyle = 0x7f010051;
        public static final int actionBarWidgetTheme = 0x7f010055;
        public static final int actionButtonStyle = 0x7f010083;
        public static final int actionDropDownStyle = 0x7f010082;
        public static final int actionMenuTextAppearance = 0x7f010059;
        public static final int actionMenuTextColor = 0x7f01005a;
        public static final int actionModeBackground = 0x7f01005d;
        public static final int actionModeCloseButtonStyle = 0x7f01005c;
        public static final int actionModeCloseDrawable = 0x7f01005f;
        public static final int actionModePopupWindowStyle = 0x7f010061;
        public static final int actionModeShareDrawable = 0x7f010060;
        public static final int actionModeSplitBackground = 0x7f01005e;
        public static final int actionModeStyle = 0x7f01005b;
        public static final int actionOverflowButtonStyle = 0x7f010052;
        public static final int activityChooserViewStyle = 0x7f01008f;
        public static final int background = 0x7f010000;
        public static final int backgroundSplit = 0x7f010001;
        public static final int backgroundStacked = 0x7f01003c;
        public static final int customNavigationLayout = 0x7f01003d;
        public static final int displayOptions = 0x7f010037;
        public static final int divider = 0x7f010002;
        public static final int dividerVertical = 0x7f010081;
        public static final int dropDownListViewStyle = 0x7f010085;
        public static final int dropdownListPreferredItemHeight = 0x7f010087;
        public static final int expandActivityOverflowButtonDrawable = 0x7f010044;
        public static final int height = 0x7f010005;
        public static final int homeAsUpIndicator = 0x7f010084;
        public static final int homeLayout = 0x7f01003e;
        public static final int icon = 0x7f01003a;
        public static final int iconifiedByDefault = 0x7f01004d;
        public static final int indeterminateProgressStyle = 0x7f010040;
        public static final int initialActivityCount = 0x7f010043;
        public static final int itemPadding = 0x7f010042;
        public static final int listPopupWindowStyle = 0x7f01008e;
        public static final int listPreferredItemHeightSmall = 0x7f01007b;
        public static final int listPreferredItemPaddingLeft = 0x7f01007c;
        public static final int listPreferredItemPaddingRight = 0x7f01007d;
        public static final int logo = 0x7f01003b;
        public static final int navigationMode = 0x7f010036;
        public static final int popupMenuStyle = 0x7f010086;
        public static final int progressBarPadding = 0x7f010041;
        public static final int progressBarStyle = 0x7f01003f;
        public static final int queryHint = 0x7f01004e;
        public static final int searchDropdownBackground = 0x7f01006e;
        public static final int searchResultListItemHeight = 0x7f010078;
        public static final int searchViewCloseIcon = 0x7f01006f;
        public static final int searchViewEditQuery = 0x7f010073;
        public static final int searchViewEditQueryBackground = 0x7f010074;
        public static final int searchViewGoIcon = 0x7f010070;
        public static final int searchViewSearchIcon = 0x7f010071;
        public static final int searchViewTextField = 0x7f010075;
        public static final int searchViewTextFieldRight = 0x7f010076;
        public static final int searchViewVoiceIcon = 0x7f010072;
        public static final int selectableItemBackground = 0x7f010063;
        public static final int spinnerDropDownItemStyle = 0x7f01006c;
        public static final int subtitle = 0x7f010039;
        public static final int subtitleTextStyle = 0x7f010006;
        public static final int textAppearanceLargePopupMenu = 0x7f010065;
        public static final int textAppearanceListItemSmall = 0x7f01007e;
        public static final int textAppearanceSearchResultSubtitle = 0x7f01007a;
        public static final int textAppearanceSearchResultTitle = 0x7f010079;
        public static final int textAppearanceSmallPopupMenu = 0x7f010066;
        public static final int textColorSearchUrl = 0x7f010077;
        public static final int title = 0x7f010038;
        public static final int titleTextStyle = 0x7f010008;
        public static final int windowActionBar = 0x7f01008a;
        public static final int windowActionBarOverlay = 0x7f01008b;
        public static final int windowSplitActionBar = 0x7f01008d;
    }

    public static final class bool {
    }

    public static final class color {
    }

    public static final class dimen {
    }

    public static final class drawable {
        public static final int ic_launcher = 0x7f0200c3;
    }

    public static final class id {
        public static final int disableHome = 0x7f0d0012;
        public static final int edit_query = 0x7f0d0031;
        public static final int homeAsUp = 0x7f0d000f;
        public static final int listMode = 0x7f0d000b;
        public static final int none = 0x7f0d0008;
        public static final int normal = 0x7f0d0003;
        public static final int showCustom = 0x7f0d0011;
        public static final int showHome = 0x7f0d000e;
        public static final int showTitle = 0x7f0d0010;
        public static final int tabMode = 0x7f0d000c;
        public static final int useLogo = 0x7f0d000d;
    }

    public static final class integer {
    }

    public static final class layout {
    }

    public static final class string {
        public static final int app_name = 0x7f070037;
    }

    public static final class style {
    }

    public static final class styleable {
    }
}
