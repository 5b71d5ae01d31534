/*
 * Holds one process's name and pid in plain public, mutable fields; ProcessManager fills both from
 * /proc.
 */
package com.gartatec.goclean.pm.models;

/**
 * A running process as read from /proc: its process name (from cmdline) and its pid.
 */
public class AndroidAppProcess {

	public String name;
	public int pid;

	public AndroidAppProcess(String name, int pid) {
		this.name = name;
		this.pid = pid;
	}
}
