package com.velnelor.express.network.dart.codec.types;

/**
 * A list of plain constants with no explicit values. Code that uses ordinal() or stored names
 * depends on the order and the spelling.
 */
public enum ParseType {

    DEFAULT_ANALYTICS,
    FEEDBACK_AND_ACTIVITIES,
    MAP_TESTS,
    MAP_RADIO,
    FILTERED_RADIO_SIGNAL_STRENGTH_CSV,
    UNFILTERED_RADIO_SIGNAL_STRENGTH_CSV,
    PLANNING_CSV,
    RADIO_POINTS,
    TIMED_RADIO_POINTS,
    CELL_SECTOR_POPULARITY,

    RAT_PERCENTAGE,
    TECH_TYPE_PERCENTAGE,
    RADIO_SIGNAL_STRENGTH_PERCENTAGE,
    DATA_SPEEDS,
    CLIENT_ANALYTICS,
    AVERAGE_LOCATION,
    IN_HOME_EXPERIENCE,
    RADIO_SIGNAL_STRENGTH,      // Amount of time spent in each of the 5 bars
    RADIO_SIGNAL_BARS,          // Graph of recorded signal bars over test duration
    RECORD_DURATION,
    HUMAN_READABLE_LOG,         // a human readable CSV file
    HTTP_EVENT_LOCATIONS,       // location points only for ping events in every run instance in a given test
    STATISTICS,                 // Test now Statistics

    IN_REGIONS_EXPERIENCE,
    PEAK_TIME,
    OFF_PEAK_TIME,
    BASE_STATION_CHANGES,
    RAT_CHANGES,
    NO_COVERAGE_COUNTS,
    MCC_MNC,
    SCREEN_ON_ANALYTICS,
    CELL_SITE_DISTANCES,
    RADIO_SIGNAL_QUALITY,
    MOST_VISITED_PLACES,
    DOWNWARD_RAT_CHANGES,
    DATA_TESTS_CSV,
    AT_WORK_EXPERIENCE,
    IN_HOME_WIFI_AP,
    HOMES_EXPERIENCES,
    WIFI_DURATION,
    TEST_NOW,
    SERVICE_QUALITY,
    RSCP_ECNO,
    MIN_MAX_DATE,
    HANDSET_SIGNAL_STRENGTH,
    RAT_MOVEMENTS,
    UNKNOWN_CELL_SECTORS,
    IN_HOME_MOST_VISITED_PLACES,
    LOCATION_DATES,
    LOCATION_FINDER,
    RADIO_LOCATION_TIMELINE,    // location information for raw CSV table in time
    RADIO_LOCATION_CELL,        // Acquired Location Data recorded by client (location/cell)
    UPLOADED_ON,                // When the data is uploaded
    CELL_SECTOR_POPULARITY_BY_HOUR;

}
