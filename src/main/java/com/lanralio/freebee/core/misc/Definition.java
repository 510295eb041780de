/*
 * Shared integer constants: result codes for device-activity and general activity outcomes, and a
 * flag value for an invalid time.
 */
package com.lanralio.freebee.core.misc;

public class Definition {
	public static final int DeviceActivityCommunitedSuccess = 1;
	public static final int DeviceActivityCommunitedFailure = 0;
	public static final int DeviceActivityCommunitedReSelectDevice = 3;
	public static final int DeviceActivityCommunitedRetryConnect = 4;
	public static final int DeviceActivityCommunitedGoToHeartRate = 5;
	/**
	 * The values are not in declaration order (BackToTabView is 2), and the Activity codes reuse 1
	 * and 0, so compare codes only within one group.
	 */
	public static final int DeviceActivityCommunitedBackToTabView = 2;
	public static final int ActivitySuccess = 1;
	public static final int ActivityFailure = 0;
	public static final int	TIME_INVALID_FLAG = -1;
}
