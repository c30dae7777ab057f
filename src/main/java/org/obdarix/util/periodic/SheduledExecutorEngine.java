/*
 * Drives a slot on a fixed-rate schedule: each tick calls onPeriod, then pulls the source's
 * messages through the picker and delivers them one by one. Start creates a fresh single-thread
 * scheduler, and stop cancels the task and shuts that scheduler down.
 */
package org.obdarix.util.periodic;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.obdarix.util.periodic.Messages.IMessage;

public class SheduledExecutorEngine {

	private final IPeriodicMessageSlot slot;
	private final PeriodicMessageSourcePicker picker;

	/**
	 * Runs on the scheduler thread. Any exception from pick or onMessage is swallowed, ending
	 * delivery for this tick only.
	 */
	private final Runnable periodicTask = new Runnable() {
		@Override
		public void run() {
			slot.onPeriod();
			try{
				final List<IMessage> messages;	
				messages = picker.pick();
				for( IMessage message : messages ){
					slot.onMessage( message );
				}
			}catch( Exception ex ){ }	
		}
	};

	private ScheduledExecutorService scheduler;
	private ScheduledFuture<?> periodicHandle;

	public SheduledExecutorEngine( IPeriodicMessageSlot slot, IPeriodicMessageSource source ) {
		this.slot = slot;
		this.picker = new PeriodicMessageSourcePicker( source );
	}

	/**
	 * One thread means ticks never overlap; a slow tick delays the next rather than running
	 * alongside it.
	 */
	public void start( int ms_wait, int ms_period ){
		scheduler = Executors.newScheduledThreadPool(1);
		periodicHandle = scheduler.scheduleAtFixedRate( periodicTask, ms_wait, ms_period, TimeUnit.MILLISECONDS );
	}

	/**
	 * Defaults to a 50 ms first delay and a 50 ms period.
	 */
	public void start(){
		start( 50 , 50 );
	}

	/**
	 * Call only after start. cancel(true) interrupts a tick that is running.
	 */
	public void stop(){
		periodicHandle.cancel(true);
		scheduler.shutdown();
		scheduler = null;
	}
}
