package com.dodobeat.FBRLib;

import com.telsalin.FBRLib.FBRLOBJ;

/**
 * Front of the heart-rate library in the call form Record uses; the work is done by FBRLOBJ.
 * Record feeds 8000 samples a second while the library counts FBRL_SAMPLE_RATE a second, so each
 * run of INPUT_SAMPLE_RATE / FBRL_SAMPLE_RATE input samples is averaged into one library sample.
 * The library's own limits, including its demo limit on processed samples, apply unchanged.
 * Record runs the library on its recording thread while the presenter resets it on the main
 * thread, hence the synchronized methods.
 */
public class JNIFBRLib extends FBRLOBJ {
	public static final int INPUT_SAMPLE_RATE = 8000 ;
	private static final int DECIMATION = INPUT_SAMPLE_RATE / FBRL_SAMPLE_RATE ;

	private int sum ;
	private int count ;

	/**
	 * type is the beat type: 0 fetal, 1 adult.
	 */
	public synchronized boolean Init(int type){
		SetBeatType(type) ;
		return Reset() ;
	}

	/**
	 * Takes one 8 kHz sample; true when the library ran an analysis on the sample it got.
	 */
	public synchronized boolean Running(short sample){
		sum += sample ;
		if(++ count < DECIMATION)
			return false ;
		short averaged = (short)(sum / DECIMATION) ;
		sum = 0 ;
		count = 0 ;
		return FBRL_Object_Running(averaged) ;
	}

	public synchronized int GetBeatRate(){
		return FBRL_Get_BeatRate() ;
	}

	public synchronized boolean Reset(){
		sum = 0 ;
		count = 0 ;
		return FBRL_Object_Reset() ;
	}

	public synchronized boolean SetBeatType(int type){
		return FBRL_Set_BeatType((byte)type) ;
	}
}
