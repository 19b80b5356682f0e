package com.obvino.editor.model;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Marks threads as running in background mode; the state is kept per thread, so each thread must
 * unset what it set.
 */
public class BackgroundThreadManager {
	private static BackgroundThreadManager anInstance = null;

	/**
	 * Lazily created without synchronization; the set itself is a synchronized set, so calls
	 * from several threads at once are guarded.
	 */
	public static BackgroundThreadManager getInstance() {
		if (anInstance == null) {
			anInstance = new BackgroundThreadManager();
		}
		return anInstance;
	}
	
	private final Set<Thread> backgroundModeThreads = Collections.synchronizedSet(new HashSet<Thread>());
	
	private BackgroundThreadManager() {
	}
	
	public void setBGMode() {
		backgroundModeThreads.add(Thread.currentThread());
	}
	
	public void unsetBGMode() {
		backgroundModeThreads.remove(Thread.currentThread());
	}
	
	public boolean isBGMode() {
		return backgroundModeThreads.contains(Thread.currentThread());
	}
}
