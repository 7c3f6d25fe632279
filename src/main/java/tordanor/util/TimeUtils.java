/*
 * Formats a count of seconds as M:SS, or as H:MM:SS once it reaches an hour.
 */
package tordanor.util;

public class TimeUtils {
	
	public static String formatTimeString(final int time) {
		final int timeMins = time/60;
		String timeSecsString = ""+time%60;
		if(timeSecsString.length() < 2) {
			timeSecsString = "0" + timeSecsString;
		}
		int timeHours = 0;
		int restMins = timeMins;
		if(timeMins >= 60) {
			timeHours = timeMins/60;
			restMins = timeMins % 60;			
		}
		String timeMinsString = ""+restMins;
		// Minutes get a leading zero only when hours are shown: 3725 gives 1:02:05, while 125
		// gives 2:05.
		if(timeHours > 0 && timeMinsString.length() < 2) {
			timeMinsString = "0" + timeMinsString;
		}
		String s = timeMinsString+":"+timeSecsString;
		if(timeHours > 0) {
			s = timeHours+":"+s;
		}
		return s;
	}
}
