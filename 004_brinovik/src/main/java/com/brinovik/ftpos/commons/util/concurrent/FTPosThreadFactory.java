package com.brinovik.ftpos.commons.util.concurrent;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names the threads of an executor after their owner ("name-1", "name-2", ...) so they can be told
 * apart in logs and thread dumps. The threads are daemons: a scheduler left running never keeps
 * the program from exiting.
 */
public class FTPosThreadFactory implements ThreadFactory {

	private final String name;
	private final AtomicInteger count = new AtomicInteger();

	public FTPosThreadFactory(String name) {
		this.name = name;
	}

	@Override
	public Thread newThread(Runnable r) {
		Thread thread = new Thread(r, name + "-" + count.incrementAndGet());
		thread.setDaemon(true);
		return thread;
	}
}
