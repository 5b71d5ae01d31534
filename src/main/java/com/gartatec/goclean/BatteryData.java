/*
 * Plain holder of the estimated remaining minutes for call, audio, video, web and idle at one
 * battery level; all fields start at zero.
 */
package com.gartatec.goclean;

public class BatteryData {
	int level = 0;
	int call = 0;
	int audio = 0;
	int video = 0;
	int web = 0;
	int idle = 0;
	
	BatteryData() {
		
	}
}
