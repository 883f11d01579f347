/*
 * Decides, one heartbeat at a time, what a collection service run should do next: poll collectors,
 * run an active test, read the log size, upload, or shut down. The caller pushes battery, radio,
 * wifi, location, log size, test and upload results in through the setters, then calls heartBeat
 * and carries out the returned action. Each transition reads only those stored inputs and the beat
 * counters. A run moves from collecting, through an optional active test, to the upload decision,
 * an optional upload, and a final shutdown. shouldRunActiveTest gates the test on forcing, debug
 * mode, battery, network, wifi and the time since the last test.
 */
package com.velnelor.express.network.dartcrowdsourcinglib;

import android.util.Log;

import com.velnelor.express.network.dart.codec.types.WifiState;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class DartStateMachine {
	
    /**
     * Null until setLastTestDate supplies a date; while it is null, the time-based path of
     * shouldRunActiveTest never returns true.
     */
    private Date lastTestDate;
    /**
     * Counts unfinished ACTIVE_TESTING beats; reset to zero whenever shouldRunActiveTest returns
     * true.
     */
    private int activeTestHeartbeatCount;

    // Input data
    private boolean forceActiveTest = false;

    /**
     * Hours that must pass since lastTestDate before a new test is started; only positive values
     * can replace it.
     */
    private long testInterval = Config.ACTIVE_TEST_INTERVAL_IN_HOURS;
	
    private boolean lastActiveTestPassed;
    private boolean hasFinishedActiveTest;
    private boolean allowActiveTesting;
	/**
	 * When true, shouldRunActiveTest always agrees, charging no longer extends collection, and
	 * every upload is blocked.
	 */
	public boolean activeTestingDebugMode;
	/**
	 * Holds the reason the latest shouldRunActiveTest call declined; it is left unchanged when
	 * that call returns true.
	 */
	public String activeTestingDebugString;

	/**
	 * Fixed at construction; shouldUseGps only allows GPS for hours 2 through 4.
	 */
	private int hourOfDay;

    /**
     * May be null, which makes the recent-fix polling branch of heartBeat fall through.
     */
    private Integer secondsSinceLastPassiveGpsFix;
	/**
	 * Reset at LAUNCH_UPLOAD and incremented on each POLL_UPLOADER beat.
	 */
	private int uploadHeartBeatCount;

    private enum StateMachineState {
        STARTED, /** Collect */
        COLLECTING_ASYNCHRONOUS_DATA, /** Collect */
        FINISHED_COLLECTING, /** Init upload, go to next */
        ACTIVE_TESTING, /** Start Active Testing */
        UPLOADING, /** Upload and */
        FINISHED_ALL /** finish. */
    }

    public enum StateMachineAction {
        POLL_COLLECTORS, CLOSE_ALL_COLLECTORS, LAUNCH_ACTIVE_TEST, POLL_ACTIVE_TEST, STOP_ACTIVE_TEST, GET_LOG_FILE_SIZE, LAUNCH_UPLOAD, POLL_UPLOADER, SHUTDOWN
    }

    // State
    private int heartBeatCount = 0;
    private StateMachineState curState = StateMachineState.STARTED;

    // Config
    private boolean forceUpload = false;
	private boolean preferUpload = false;
	private boolean dontCollect = false;

    // State
    private boolean haveBatteryData = false;
	private boolean isConnectedToPower = false;
	/**
	 * Stays -1 until the first battery update, which counts as below 20 when collecting and below
	 * 50 for active testing.
	 */
	private int batteryLevel = -1;
	private boolean isScreenOn;

	private boolean haveRadioData = false;
	private boolean hasSimCard = false;
	private boolean isNotOnHomeNetwork = false;
	private boolean inNoCoverage = false;

	private boolean haveLocationData = false;
	
	private WifiState wifiState = WifiState.DISABLED;

	private boolean haveLogFileSize = false;
	/**
	 * The -1 is only a placeholder; FINISHED_COLLECTING reads this value only once haveLogFileSize
	 * is true.
	 */
	private long logFileSize = -1;
	
	private boolean haveFinishedUploading = false;

    public DartStateMachine(int hourOfDay, boolean allowActiveTesting, boolean activeTestingDebugMode) {
        this.hourOfDay = hourOfDay;
        this.hasFinishedActiveTest = false;
        this.activeTestHeartbeatCount = 0;
        this.lastTestDate = null;
		this.allowActiveTesting = allowActiveTesting;
        this.activeTestingDebugMode = activeTestingDebugMode;
    }

	public StateMachineAction heartBeat() {
		// The count is incremented before the limit check, so the first call already sees 1.
		heartBeatCount++;
		StateMachineAction res = StateMachineAction.SHUTDOWN;

		// Past the service's run time every state ends in SHUTDOWN, whatever is pending; heartBeat
		// stays pure otherwise, with each call returning one action for the caller to carry out.
		if (heartBeatCount > Config.MAX_TIME_FOR_SERVICE_RUN) {
			res = StateMachineAction.SHUTDOWN;
		} else {
			switch (curState) {
				case STARTED:
					// From either collecting state, dontCollect goes straight to the upload
					// decision.
					if (dontCollect) {
						curState = StateMachineState.FINISHED_COLLECTING;
						res = StateMachineAction.CLOSE_ALL_COLLECTORS;
					} else {
						curState = StateMachineState.COLLECTING_ASYNCHRONOUS_DATA;
						res = StateMachineAction.POLL_COLLECTORS;
					}
					break;

				case COLLECTING_ASYNCHRONOUS_DATA:
					if (dontCollect) {
						curState = StateMachineState.FINISHED_COLLECTING;
						res = StateMachineAction.CLOSE_ALL_COLLECTORS;
					} else {
						// Keep polling while a recent passive GPS fix is available
						if (haveLocationData && secondsSinceLastPassiveGpsFix != null
								&& secondsSinceLastPassiveGpsFix > -3 && secondsSinceLastPassiveGpsFix < 60
								&& heartBeatCount < Config.MAX_TIME_FOR_COLLECTING) {
							// Reached only for a fix from -2 to 59 seconds old, so a fix 75
							// seconds old falls through. This branch and the next two keep polling
							// only while heartBeatCount is below MAX_TIME_FOR_COLLECTING.
							res = StateMachineAction.POLL_COLLECTORS;
						} else if (isConnectedToPower && heartBeatCount < Config.MAX_TIME_FOR_COLLECTING && !activeTestingDebugMode) {
							res = StateMachineAction.POLL_COLLECTORS;
						} else if (inNoCoverage && hasSimCard && heartBeatCount < Config.MAX_TIME_FOR_COLLECTING) {
							res = StateMachineAction.POLL_COLLECTORS;
						} else if (haveRadioData && haveLocationData && shouldRunActiveTest()) {
							curState = StateMachineState.ACTIVE_TESTING;
							res = StateMachineAction.LAUNCH_ACTIVE_TEST;
						} else if (haveRadioData && haveLocationData || heartBeatCount > Config.MAX_SHORT_WAIT_FOR_ASYNC_DATA_TIME || batteryLevel < 20) {
							curState = StateMachineState.FINISHED_COLLECTING;
							res = StateMachineAction.CLOSE_ALL_COLLECTORS;
						} else {
							res = StateMachineAction.POLL_COLLECTORS;
						}
					}
					break;

				case ACTIVE_TESTING:
					if (hasFinishedActiveTest) {
						// A passed test forces the upload
						forceUpload = lastActiveTestPassed;
						curState = StateMachineState.FINISHED_COLLECTING;
						res = StateMachineAction.CLOSE_ALL_COLLECTORS;
					} else {
						activeTestHeartbeatCount++;
						// After 121 unfinished polls STOP_ACTIVE_TEST is returned on every beat
						// until the test reports finished; the run time limit still applies.
						if (activeTestHeartbeatCount > Config.MAX_WAIT_FOR_ACTIVE_TESTING) {
							res = StateMachineAction.STOP_ACTIVE_TEST;
						} else {
							res = StateMachineAction.POLL_ACTIVE_TEST;
						}
					}
					break;

				case FINISHED_COLLECTING:
					// Until setLogFileSize has been called, the state stays here and asks for the
					// size on each beat.
					if (haveLogFileSize) {
						boolean shouldUpload = false;
						boolean shouldUploadInNetwork = false;

						if (wifiState == WifiState.CONNECTED && logFileSize > Config.LOG_FILE_SIZE_TRIGGER_UPLOAD_LOW_THRESHOLD) {
							shouldUpload = true;
						} else if (preferUpload && logFileSize > Config.LOG_FILE_SIZE_TRIGGER_UPLOAD_MEDIUM_THRESHOLD) {
							shouldUpload = true;
						} else if (logFileSize > Config.LOG_FILE_SIZE_TRIGGER_UPLOAD_MEDIUM_THRESHOLD) {
							shouldUpload = true;
						}

						// Check we are not roaming, unless on wifi
						if (!isNotOnHomeNetwork || isNotOnHomeNetwork && wifiState == WifiState.CONNECTED) {
							shouldUploadInNetwork = true;
						}

						// Final checks on upload decision
						if (shouldUpload && shouldUploadInNetwork) {
							shouldUpload = true;
						} else {
							shouldUpload = false;
						}

						// forceUpload overrides both the size check and the roaming check, while
						// debug mode below overrides forceUpload.
						if (forceUpload) {
							shouldUpload = true;
						}

						// Overrule uploading if activeTestingDebugMode is true
						if(activeTestingDebugMode) {
							shouldUpload = false;
						}

						if (shouldUpload) {
							curState = StateMachineState.UPLOADING;
							res = StateMachineAction.LAUNCH_UPLOAD;
							// Starts the upload timeout count fresh for the UPLOADING state.
							uploadHeartBeatCount = 0;
						} else {
							curState = StateMachineState.FINISHED_ALL;
							res = StateMachineAction.SHUTDOWN;
						}
					} else {
						res = StateMachineAction.GET_LOG_FILE_SIZE;
					}
					break;

				case UPLOADING:
					// Ends when the uploader reports finished or after more than
					// MAX_WAIT_FOR_UPLOADING polls.
					if (haveFinishedUploading || uploadHeartBeatCount > Config.MAX_WAIT_FOR_UPLOADING) {
						curState = StateMachineState.FINISHED_ALL;
						res = StateMachineAction.SHUTDOWN;
					} else {
						uploadHeartBeatCount++;
						res = StateMachineAction.POLL_UPLOADER;
					}
					break;

				case FINISHED_ALL:
					res = StateMachineAction.SHUTDOWN;
					break;

				default:
					res = StateMachineAction.SHUTDOWN;
			}
		}

		return res;
	}


    /*
     * Is it time to start a test?
     */
    public boolean shouldRunActiveTest() {
        String debugString = "";
        long timeSinceLastTest = 0;
        boolean res = false;
        // Forcing is one-shot because the flag is cleared on use, whereas debug mode keeps
        // returning true on every call.
        if (forceActiveTest || activeTestingDebugMode) {
            forceActiveTest = false;
            res = true;
            activeTestHeartbeatCount = 0;
        } else {
            if (allowActiveTesting) {
                // The checks run in order and the first failing one sets the reason. For example,
                // battery 40 while off power gives the battery reason even when roaming.
                if (!isConnectedToPower && batteryLevel < 50) {
                    debugString = "Not enough battery and not connected to power";
                } else {
                    if (isNotOnHomeNetwork) {
                        debugString = "Not in home network";
                    } else if (wifiState == WifiState.CONNECTED) {
                        debugString = "Wifi not disconnected";
                    } else {
                        if (!haveLocationData) {
                            debugString = "Location data not set";
                        } else {
                            boolean greaterThan = false;
                            long diffHours = -1;
                            if (null != lastTestDate) {
                                Date now = new Date();
                                timeSinceLastTest = now.getTime() - lastTestDate.getTime();
                                // toHours truncates, so 24 hours 59 minutes gives 24, which does
                                // not exceed an interval of 24; 30 hours does.
                                diffHours = TimeUnit.MILLISECONDS.toHours(timeSinceLastTest);
                                if (diffHours > testInterval) {
                                    greaterThan = true;
                                }

                                res = greaterThan;

                                if (res) {
                                    activeTestHeartbeatCount = 0;
                                }
                            }

                            // With no lastTestDate this reason still appears, showing TimeDiffMs 0
                            // and TimeDiffHours -1.
                            if (!greaterThan) {
                                debugString = "Time difference not bigger than desired time difference "
                                        + "(TimeDiffMs:" + timeSinceLastTest + " TimeDiffHours: " + diffHours
                                        + " DesiredHours: " + testInterval + ")";
                            }
                        }
                    }
                }
            } else {
                debugString = "Active Testing not allowed";
            }
        }

        // The debug string only records why a test was not started
        if (!res) {
            activeTestingDebugString = debugString;
        }
        return res;
    }

    public void setForceUpload(boolean b) {
        this.forceUpload = b;
    }

    public void setPreferUpload(boolean b) {
        this.preferUpload = b;
    }

    public void setDontCollect(boolean b) {
        this.dontCollect = b;
    }

    public void setForceActiveTest(boolean b) {
        this.forceActiveTest = b;
    }

    public boolean shouldUseGps() {
        boolean res = false;

        // Example: hour 3, charging, with the screen off after a battery update, gives true; hour
        // 5, or no battery update yet, gives false.
        if (haveBatteryData && isConnectedToPower && !isScreenOn && hourOfDay >= 2 && hourOfDay <= 4) {
            res = true;
        }

        return res;
    }

    public void setBatteryUpdate(boolean isConnectedToPower, int batteryLevel, boolean isScreenOn) {
        this.isConnectedToPower = isConnectedToPower;
        this.batteryLevel = batteryLevel;
        this.isScreenOn = isScreenOn;
        // Only this method sets haveBatteryData; setIsConnectedToPower changes the power flag
        // alone.
        haveBatteryData = true;
    }

    public void setIsConnectedToPower(boolean isConnectedToPower) {
        this.isConnectedToPower = isConnectedToPower;
    }

    public void setWifiUpdate(WifiState state) {
        this.wifiState = state;
    }

    public WifiState getWifiUpdate() {
        return wifiState;
    }

    public void setRadioUpdate(boolean haveRadioData, boolean inNoCoverage, boolean inRoaming, boolean hasSimCard) {
        this.haveRadioData = haveRadioData;
        this.inNoCoverage = inNoCoverage;
        // The roaming flag limits uploads to connected wifi and blocks active testing.
        this.isNotOnHomeNetwork = inRoaming;
        this.hasSimCard = hasSimCard;
    }

    public void setLocationUpdate(boolean haveLocationData, Integer secondsSinceLastPassiveGpsFix) {
        this.haveLocationData = haveLocationData;
        this.secondsSinceLastPassiveGpsFix = secondsSinceLastPassiveGpsFix;
    }

    public void setLogFileSize(long logFileSize) {
        this.logFileSize = logFileSize;
        // Lets FINISHED_COLLECTING stop requesting GET_LOG_FILE_SIZE and make the upload decision.
        haveLogFileSize = true;
    }

    public void setUploadingUpdate(boolean isFinished) {
        haveFinishedUploading = isFinished;
    }

    public void setHasFinishedActiveTesting(boolean isFinished, boolean testPassed) {
        // A false isFinished is ignored, so once the test is finished the flag cannot be cleared
        // here.
        if (isFinished) {
            this.lastActiveTestPassed = testPassed;
            this.hasFinishedActiveTest = isFinished;
        }
    }

    public void setLastTestDate(Date lastTestTime) {
        // Null is ignored, keeping any earlier date.
        if (null != lastTestTime) {
            this.lastTestDate = lastTestTime;
        }
    }

    public void setTestIntervalInHours(long testInterval) {
        // Zero or negative values are ignored, keeping the previous interval.
        if (testInterval > 0) {
            this.testInterval = testInterval;
        }
    }

    public void setAllowActiveTesting(boolean allowActiveTesting) {
        this.allowActiveTesting = allowActiveTesting;
        Log.d(this.getClass().getSimpleName(), "AutoActiveTesting is " + this.allowActiveTesting);
    }

}
