/*
 * Sums elapsed System.nanoTime across start/stop intervals and reports the total in whole seconds,
 * counting any interval still running; the total can be saved to and restored from a Bundle under
 * a caller-chosen key prefix.
 */
package tordanor.util;

import android.os.Bundle;

public class TimeAccumulator {
	long startTime = -1;
	long totalTime = 0;
	boolean started = false;
	
	public void start() {
		startTime = System.nanoTime();
		started = true;
	}
	
	public void stop() {
		// Ignoring stop while not running keeps a repeated stop from adding the same interval
		// twice.
		if (!started) return;
		final long curTime = System.nanoTime();
		final long dt = curTime - startTime;
		totalTime = totalTime + dt;
		started = false;
	}
	
	public int getTimeSeconds() {
		long timeVal = totalTime;		
		if(started) {
			timeVal = timeVal + (System.nanoTime() - startTime);
		}
		// Integer division truncates, so 2,900,000,000 ns gives 2 seconds.
		timeVal = timeVal / 1000000000L;
		
		return (int)timeVal;
	}
	
	public void reset() {
		startTime = System.nanoTime();		
		totalTime = 0;
	}
	
	public void saveInstanceState(String prefix, Bundle s) {
		long timeVal = totalTime;	
		if(started) {
			timeVal = timeVal + (System.nanoTime() - startTime);
		}		
		s.putLong(prefix + "totalTime", timeVal);
	}
	
	public void restoreInstanceState(String prefix, Bundle s) {
		// Only the total is restored; started and startTime keep their current values.
		this.totalTime = s.getLong(prefix+"totalTime", 0L);
	}
}
