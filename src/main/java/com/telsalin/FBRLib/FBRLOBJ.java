/*
 * Estimates a heart beat rate from a stream of samples fed one per call, and raises a beat pulse
 * at that rate. Each sample is rectified and low-pass filtered into a 3000-sample ring. Once the
 * ring is full, and then every 1000 samples, the window is copied oldest first and FBRL_ANALYS
 * autocorrelates it over lags for 40 to 300 bpm. It tracks the strongest lobe through a start mode
 * and a stable mode and averages the accepted rates. The resulting state and rate feed
 * FBRL_BRPROC, which counts samples to time the pulse.
 */
package com.telsalin.FBRLib;

public class FBRLOBJ{
	public static final byte FBRL_BT_FETAL = 0 ;
	public static final byte FBRL_BT_ADULT = 1 ;
	public static final short FBRL_BR_INVALID = 0 ;
	private static final int FBRL_VERSION = 0x01010002 ;
	
	/**
	 * Analysis window of 3000 filtered samples, which is 3 s at the 1000 Hz sample rate.
	 */
	private static final int FBRL_SAMPLE_BUF_LEN = 3000 ;
	public static final short FBRL_SAMPLE_RATE = 1000 ;	
	/**
	 * One correlation cell per whole bpm from FBRL_CALC_LLMT to FBRL_CALC_HLMT inclusive, so 300 -
	 * 40 + 1 = 261; cell i stands for i + 40 bpm.
	 */
	private static final short FBRL_BR_CALC_LEN = 261 ;
	private static final short FBRL_BRCALC_RATE = 1 ;
	public static final short FBRL_CALC_HLMT = 300 ;
	public static final short FBRL_CALC_LLMT = 40 ;
	
	private static final short FBRL_SCORR_WIDTH_NOR = 60 ;
	private static final short FBRL_SCORR_WIDTH_MAX = 80 ;
	private static final short FBRL_SCORR_AMPLE_NOR = 45 ;
	private static final short FBRL_SCORR_AMPLE_MIN = 30 ;
	private static final short FBRL_SCORR_NORMALIZE = 256 ;

	/**
	 * Type limits are in bpm; FBRL_ANALYS_Reset subtracts FBRL_CALC_LLMT to turn them into cell
	 * indexes, so fetal 60..240 becomes cells 20..200.
	 */
	public static final short FBRL_FET_LLMT = 60 ;
	public static final short FBRL_FET_HLMT = 240 ;
	private static final short FBRL_FET_LNOR = 120 ;
	private static final short FBRL_FET_HNOR = 160 ;
	
	public static final short FBRL_ADU_LLMT = 50 ;
	public static final short FBRL_ADU_HLMT = 280 ;
	private static final short FBRL_ADU_LNOR = 60 ;
	private static final short FBRL_ADU_HNOR = 120 ;
	
	/**
	 * Starting rates only pick which scCoeff entry scales every lag's correlation: cell 105 for
	 * fetal, cell 30 for adult.
	 */
	private static final short FBRL_INIT_FET_BR = 145 ;
	private static final short FBRL_INIT_ADU_BR = 70 ;
	
	/*state machine definition*/
	private static final byte FBRL_SM_INIT = 0x00 ; 
	private static final byte FBRL_SM_RESET = 0x01 ; 
	private static final byte FBRL_SM_USER = 0x02 ; 
	
	//state definition
	public static final byte FBRL_ST_BR_DETECT = 0x00 ;
	public static final byte FBRL_ST_BR_INVALID = 0x01 ;
	public static final byte FBRL_ST_BR_UNSTABLE = 0x02 ;
	public static final byte FBRL_ST_BR_OK = 0x03 ;
		
	/**
	 * Last state returned by the analysis; it changes only when an analysis runs but drives the
	 * pulse counter on every sample.
	 */
	private byte state ;
	private byte beatType ;
	private FBRL_ANALYS analys = new FBRL_ANALYS() ;
	private FBRL_BRPROC brProc = new FBRL_BRPROC() ;
	private FBRL_PREPROC preProc = new FBRL_PREPROC() ;
	
	/**
	 * point is the next write slot, which holds the oldest sample once the ring is full; number
	 * counts samples toward the next analysis; last is the filter's previous output.
	 */
	class FBRL_PREPROC{
		int[] buf = new int[FBRL_SAMPLE_BUF_LEN] ;
		int last ;
		short point ;
		short number ;
		
		public void FBRL_PREPROC_Reset(){
			point = 0 ;
			number = 0 ;
			last = 0 ;
		}
	};
	
	class FBRL_BRPROC{
		/**
		 * pulseCycle is the pulse period in samples, pulseTicks counts toward it, and pulse stays
		 * set until FBRL_Get_BeatPulse reads it.
		 */
		private int pulseCycle ;
		private int pulseTicks ;
		private boolean pulse ;
		private int sm ;
		
		public FBRL_BRPROC(){
			FBRL_BRPROC_Reset() ;
		}
		
		public void FBRL_BRPROC_Update(byte state_, int bRate_){
			switch(state_){
			case FBRL_ST_BR_OK:
				// Period is samples per beat: at 120 bpm, 1000 * 60 / 120 = 500 samples. A zero
				// rate keeps the old period.
				if(bRate_ > 0)
					pulseCycle = FBRL_SAMPLE_RATE * 60 /(FBRL_BRCALC_RATE * bRate_);
				break;
			// Keeps the last period, but FBRL_BRPROC_Running clears ticks and pulse for any state
			// other than OK, so pulsing restarts at this period when OK returns.
			case FBRL_ST_BR_UNSTABLE:
				break;
			default:
				pulseTicks = 0 ;
				pulse = false ;
				// Any other state parks the period at 100000 samples (100 s).
				pulseCycle = FBRL_SAMPLE_RATE * 100 ;
				break;
			}	
		}
		
		public void FBRL_BRPROC_Reset(){
			pulseTicks = 0 ;
			pulseCycle = FBRL_SAMPLE_RATE * 100 ;
			pulse = false ;
			sm = FBRL_SM_USER ;
		}
		
		/**
		 * Called once per input sample. While the state is OK, the pulse is set every pulseCycle
		 * samples; any other state restarts the count.
		 */
		public void FBRL_BRPROC_Running(byte state_){
			switch(sm){
			case FBRL_SM_RESET:
				FBRL_BRPROC_Reset() ;
				sm = FBRL_SM_USER ;
				break ;
			case FBRL_SM_USER:
				if(state_ == FBRL_ST_BR_OK){
					pulseTicks ++ ;
					if(pulseTicks >= pulseCycle){
						pulseTicks = 0 ;
						pulse = true ;
					}
				}else{
					pulse = false ;
					pulseTicks = 0 ;
				}
				break;
			default:
				sm = FBRL_SM_RESET ;
				break;
			}			
		}		
	};
	
	public FBRLOBJ(){
		FBRL_Object_Reset() ;
	}
	
	/**
	 * First-order smoothing: the output moves about 6.28% of the gap toward the input and is
	 * truncated toward zero. From 0 toward 1000 the first output is 62; a gap of 15 gives 0.94,
	 * which truncates to no change.
	 */
	private int LowPassFilter(int input, int last){
		double modulus = 0.06283185307178 ;//about 0.02 * PI
		double result = (last + (input - last) * modulus) ;
		return (int)result ;
	}
	
	/**
	 * Unrolls count values from a ring, starting at srcPoint and wrapping at srcLen; starting at
	 * the write slot yields the window oldest first.
	 */
	private int Copy_RingQue_2Buf(int[] srcBuf, int srcPoint, int srcLen, int[] desBuf, int count){
		for(int cnt = 0; cnt < count; cnt ++){
			desBuf[cnt] = srcBuf[srcPoint] ;	
			srcPoint ++ ;
			srcPoint = (srcPoint >= srcLen) ? 0 : srcPoint ;  
		}	
		return count ;
	}
	/**
	 * Counts calls to FBRL_Object_Running. After 600 * 1000 calls (10 minutes at 1000 Hz), every
	 * later call returns false without processing. FBRL_Object_Reset does not clear this counter.
	 */
	private long cnt = 0 ;
	
	/**
	 * Takes one sample per call and stores the filtered absolute value. The pulse counter advances
	 * on every call, using the last analysed state.
	 */
	public boolean FBRL_Object_Running(short intput){	
		int filtered ;
		/*demo limit on processed samples*/
		if(cnt ++ > 600 * FBRL_SAMPLE_RATE)
			return false ;
		
		/*preprocess*/
		filtered = LowPassFilter(intput > 0 ? intput : -intput, preProc.last) ;
		preProc.last = filtered ;
		preProc.buf[preProc.point ++] = filtered ;
		preProc.point = (preProc.point >= FBRL_SAMPLE_BUF_LEN) ? 0 : preProc.point ;
		
		boolean result = false ;
		
		/*calc beat rate*/
		if(++ preProc.number >= FBRL_SAMPLE_BUF_LEN){
			// Setting number back to 2000 makes each analysis after the first come 1000 samples
			// (one second) later, sharing two thirds of the window with the previous one.
			int[] wrkBuf = new int [FBRL_SAMPLE_BUF_LEN] ;
			Copy_RingQue_2Buf(preProc.buf, preProc.point, FBRL_SAMPLE_BUF_LEN, wrkBuf, FBRL_SAMPLE_BUF_LEN) ;
			state = analys.FBRL_ANALYS_Running(wrkBuf, beatType) ;
			// The rate is read after the analysis, so the pulse period follows the newly averaged
			// rate.
			brProc.FBRL_BRPROC_Update(state, analys.beatRate) ;
			preProc.number = FBRL_SAMPLE_BUF_LEN - FBRL_SAMPLE_BUF_LEN / 3 ;
			result = true ;
		}
		
		/*output beat rate pulse*/
		brProc.FBRL_BRPROC_Running(state) ;
		
		// True only on calls that ran an analysis.
		return result ; 
	}
	
	public byte FBRL_Get_State(){
		return state ;
	}
	
	public int FBRL_Get_BeatRate(){
		return analys.beatRate ;
	}
	
	/**
	 * Reading clears the pulse, so each pulse is reported once.
	 */
	public boolean FBRL_Get_BeatPulse(){
		boolean result = brProc.pulse ;
		brProc.pulse = false ;
		return result ;
	}
	
	/**
	 * Uses the current beatType, so the analysis limits match the type set earlier.
	 */
	public boolean FBRL_Object_Reset(){
		state = FBRL_ST_BR_DETECT ;
		analys.FBRL_ANALYS_Reset(beatType) ;
		brProc.FBRL_BRPROC_Reset() ;
		preProc.FBRL_PREPROC_Reset() ;
		return true ;
	}
	
	/**
	 * Only a change to one of the two known types is applied, and it resets everything; the same
	 * type or an unknown one returns false and changes nothing.
	 */
	public boolean FBRL_Set_BeatType(byte type){
		if(beatType != type){
			switch(type){
			case FBRL_BT_FETAL:
			case FBRL_BT_ADULT:
				beatType = type ;
				FBRL_Object_Reset() ;	
				return true ;
			}
		}
		return false ;
	}
	
	public int FBRL_Object_Version(){
		return FBRL_VERSION ;
	}
	
	class FBRL_ANALYS{
		private static final byte INIT_DET_NUM = 15 ;
		private static final byte PER_PEAK_NUM = 2 ;
		private static final byte BR_BUF_LEN = 4 ;
		/**
		 * These values equal FBRL_ST_BR_UNSTABLE and FBRL_ST_BR_OK. After a reset, sm holds
		 * FBRL_SM_USER, which equals ANY_START and so selects the start branch of
		 * FBRL_ANALYS_Running.
		 */
		private static final byte ANY_START = 0x02 ;
		private static final byte ANY_STABLE = 0x03 ;
		/**
		 * peakBuf holds the last 30 lobe cells, two per analysis, with 0 marking a rejected
		 * window.
		 */
		private static final byte PEAK_BUF_LEN = 30 ;
		
		private int[] brBuf = new int[BR_BUF_LEN] ;
		/**
		 * SCBuf holds the last correlation curve after scaling, with cells under the threshold set
		 * to 0; brM holds each cell's lag in samples.
		 */
		private long[] SCBuf = new long [FBRL_BR_CALC_LEN] ;
		private double[] scCoeff = new double [FBRL_BR_CALC_LEN] ;
		private short[] brM = new short [FBRL_BR_CALC_LEN] ;
		private int brNumber ;
		private int brPoint ;
		private int sm ;
	    private int beatRate ;
		private short peak1, peak2 ;
		private int lmtLow ;
		private int lmtHigh ;
		private int normalLow ;
		private int normalHigh ;
		private double coeff ;
		private int avgPeak ;
		private short[] peakBuf = new short [PEAK_BUF_LEN] ;
		private short peakBufPoint ;
		/**
		 * findTicks counts tracking hits, capped at 4, and loses one per miss in stable mode.
		 */
		private int findTicks ;

		public FBRL_ANALYS(){ 
			int i = 0 ;
			double y =0 ;
			// Cell i covers size = i + 40 bpm; its lag 60000 / size is the beat period in samples
			// at 1000 Hz, from 1500 at 40 bpm down to 200 at 300 bpm.
			for(int size = FBRL_CALC_LLMT; size <= FBRL_CALC_HLMT; size ++, i++){
				brM[i] = (short)(60000 / size) ; 
				y = size ;
				y = (2550.0 * y * (y * 3000 - 60000.0) + y * 3000 * (120000.0 - y * 3000)) / 
					(1.26E08 * y + 1.0800000000000002E09) ;
				scCoeff[i] = y ;
			}			
		}
		
		public void FBRL_ANALYS_Reset(byte type){
			if(type != FBRL_BT_ADULT){
				coeff = scCoeff[(FBRL_INIT_FET_BR - FBRL_CALC_LLMT) > 0 ? 
								(FBRL_INIT_FET_BR - FBRL_CALC_LLMT) : FBRL_INIT_FET_BR] ;
				lmtHigh = FBRL_FET_HLMT - FBRL_CALC_LLMT ;
				lmtLow = FBRL_FET_LLMT - FBRL_CALC_LLMT ;
				normalHigh = FBRL_FET_HNOR - FBRL_CALC_LLMT ;
				normalLow = FBRL_FET_LNOR - FBRL_CALC_LLMT ;
			}else{
				coeff = scCoeff[(FBRL_INIT_ADU_BR - FBRL_CALC_LLMT) > 0 ? 
								(FBRL_INIT_ADU_BR - FBRL_CALC_LLMT) : FBRL_INIT_ADU_BR] ;
				lmtHigh = FBRL_ADU_HLMT - FBRL_CALC_LLMT ;
				lmtLow = FBRL_ADU_LLMT - FBRL_CALC_LLMT ;
				normalHigh = FBRL_ADU_HNOR - FBRL_CALC_LLMT ;
				normalLow = FBRL_ADU_LNOR - FBRL_CALC_LLMT ;
			}
			// avgPeak -1 marks no tracked lobe; beatRate returns to invalid, and the rate history
			// and peak history are emptied.
			avgPeak = -1 ;
			peak1 = 0 ;
			peak2 = 0 ;
			findTicks = 0 ;
			beatRate = FBRL_BR_INVALID ;
			brNumber = 0 ;
			brPoint = 0 ;
			peakBufPoint = 0 ;
			for (int i = 0; i < peakBuf.length; i++) {
				peakBuf[i] = 0 ;
			}
			sm = FBRL_SM_USER ;
		}
		
		/**
		 * Sums a[i] * a[i + delay] over the overlap and divides by size - delay * coeff. The
		 * compound division runs in double and truncates back to long.
		 */
		private long BR_SelfCorrelation(int[] a,int size,int delay, double coeff){  
			long y = 0 ;  
		        for(int i= 0; i < size - delay; i++){  
		                y +=a[i] * a[(i+delay)] ;  
		        }  
		        y /= (size - delay * coeff) ;
		        return y;
		}
	    /*-----------------------------------------------------------------------
	    -Auto Correlation Function
	    -to auto find a max peak in correlation curve
	    -return the index of the max peak
	    ---------------------------------------------------------------------*/ 	
		private int BR_Find_SCorr_Peak(int[] sBuf){
			long[] bufSC = new long[FBRL_BR_CALC_LEN] ;
			long tmp ;
			long sCMin = 0x00 ;
			long sCMax = 0x00 ;
			int peak = 0 ;
			// Computes only even cells; each odd cell copies the cell before it. The strict
			// comparison keeps the first cell that reaches the maximum, so the peak is always an
			// even index.
			tmp = BR_SelfCorrelation(sBuf, FBRL_SAMPLE_BUF_LEN, brM[0], coeff) ; 
			bufSC[0] = tmp ;
			sCMin = sCMax = tmp ;
			for(short i = 1; i < bufSC.length; i++){
				if((i & 0x1) == 0) 
					tmp = BR_SelfCorrelation(sBuf, FBRL_SAMPLE_BUF_LEN, brM[i], coeff) ;
				sCMin = sCMin > tmp ? tmp : sCMin ;
				if(sCMax < tmp){
					sCMax = tmp ;
					peak = i ;
				}
				bufSC[i] = tmp ;
			}
			// Rescales the curve to about 0..256; the step is at least 1, so a flat curve cannot
			// divide by zero.
			sCMax = (sCMax - sCMin) / FBRL_SCORR_NORMALIZE ;
			sCMax = sCMax != 0 ? sCMax : 1 ;
			tmp = 0 ;
			for (int i = 0; i < bufSC.length; i++) {
				bufSC[i] = (bufSC[i] - sCMin) / sCMax ;
				tmp += bufSC[i] ;
			}
			// Threshold halfway between the mean and the peak: with mean 100 and peak 256 it is
			// 178. Each cell keeps only its excess over it, so only lobes above that line stay
			// positive.
			tmp = tmp / bufSC.length + (bufSC[peak] - tmp / bufSC.length) / 2 ;
			for(int i = 0; i < SCBuf.length; i++){
				SCBuf[i] = (int)bufSC[i] - tmp > 0 ? (int)bufSC[i] - tmp : 0 ;
			}
			peak1 = (short)peak ;
			return peak ;
		}
		
		/*-----------------------------------------------------------------
		-Calc correlation width 
		-------------------------------------------------------------------*/
		private boolean BR_Find_SCorr_Peak2(short peak){
			// Accepts a peak only inside the type's limits and with a plausible lobe shape, then
			// takes the highest cell outside its lobe as a second candidate in peak2.
			short X2p, X0p, x ;
			int m, p, maxp ;
			if(peak < lmtLow || peak > lmtHigh)
				return false ;
			
			m = (int)SCBuf[peak];
			// X2p counts the positive cells running left of the peak (stopping before cell 0); X0p
			// counts those running right.
			x = (short)(peak - 1) ;
			for(X2p = 0 ; x > 0; x--){
				if(SCBuf[x] > 0)
					X2p = (short)(X2p + 1);
				else
					break ;
			}
			x = (short)(peak + 1) ;
			for(X0p = 0 ; x < FBRL_BR_CALC_LEN; x++){
				if(SCBuf[x] > 0)
					X0p = (short)(X0p + 1);
				else
					break ;
			}
			// A lobe more than 60 cells lopsided is rejected, as is one wider than 80 cells whose
			// height is 30 or less.
			if((X2p - X0p) > 60 || (X2p - X0p) < -60)
				return false ;
			else if((X2p + X0p) > FBRL_SCORR_WIDTH_MAX && m <= FBRL_SCORR_AMPLE_MIN)
				return false ;
			
			// Scans left of the zero cell that bounds the lobe and right from the zero cell after
			// it, so the lobe itself is skipped.
			for(maxp = 0, p = 0, x = 0; x < peak - X2p - 1; x++){
				if(SCBuf[x] > maxp){
					p = x ;
					maxp = (int)SCBuf[x] ;
				}
			}
			for(x = (short)(X0p + peak + 1); x < SCBuf.length; x++){
				if(SCBuf[x] > maxp){
					p = x ;
					maxp = (int)SCBuf[x] ;
				}
			}	
			// A second lobe under half the main lobe's height is recorded as 0.
			if(m/2 > maxp)
				p = 0 ;
			peak2 = (short)p ;
			return true ;
		}
		/*-------------------------------------------------------------
		[Algorithm] Add a valid beat rate into buffer and calc avg beat rate.
		---------------------------------------------------------------*/
		private void BR_Add_Valid_BeatRate(short br){
			// Keeps the last four accepted cells and averages the stored ones; beatRate is set
			// only from the second entry on. Cells 80 and 82 give 81, so beatRate is 121 bpm.
			int sum = 0 ;
			brBuf[brPoint ++] = br ;
			brPoint = (brPoint < brBuf.length) ? brPoint : 0 ;
			brNumber = (brNumber < brBuf.length) ? (brNumber + 1) : brNumber ;
			for(int i = 0; i < brNumber; i++)
				sum += brBuf[i] ;		
			int i = (sum / brNumber) ;
			if(brNumber > 1)
				beatRate = i + FBRL_CALC_LLMT ;
		}
    
		/**
		 * Groups the sorted history where neighbours differ by at most 8 cells. The biggest
		 * in-limit group becomes max with count g_num, and a runner-up becomes canditate. Zero
		 * groups fall below lmtLow and are ignored.
		 */
		private int BR_PeakBuf_Analys(){
			short sum ;//当前门限内元素之和
			short prev ;//上一个元素
			short cur ;//当前元素
			int g_cnt ;//统计当前门限内元素个数
			int g_num = 0 ;//统计当前最多个数的门限
			short max = 0 ;//统计当前最多个数时的均值
			short canditate = 0 ;//备选
			int candidate_num = 0 ;//备选个数
			int j = 1 ;
			short[] buf = peakBuf.clone() ;//副本，用于排序，不打乱原始数组
			int temp ;
			
			// Sorts the copy in ascending order; peakBuf keeps its insertion order.
			for(int i = 0; i < buf.length - 1; i++){
				for(j = 0; j < buf.length - 1 - i; j++){
					if(buf[j] > buf[j + 1]){
						temp = buf[j] ;
						buf[j] = buf[j + 1] ;
						buf[j + 1] = (short)temp ;
					}
				}	
			}
			
			g_cnt = 1 ;
			sum = buf[0] ;
			prev = buf[0] ;
			cur = buf[1] ;
			j = 1 ;
			// The extra pass sets cur to 1000, which closes and scores the last group.
			while(j <= buf.length){
				if((cur - prev) <= 8){
					g_cnt = g_cnt + 1 ;
					sum += cur ;
				}else {
					short avg = (short)(sum / g_cnt) ;//当前门限的均值
					if(g_cnt >= 2 && avg >= lmtLow && avg <= lmtHigh){
						// On equal counts the later, higher group wins; the old best becomes the
						// runner-up.
						if(g_num <= g_cnt){
							//当前门限成为最多个数的门限，原最多的降为备选
							temp = g_cnt ;
							g_cnt = g_num ;
							g_num = temp ;
							short s = max ;
							max = avg ;
							avg = s ;
						}else if(candidate_num > g_cnt){
							avg = canditate ;
							g_cnt = candidate_num ;
						}
					}else{
						avg = canditate ;
						g_cnt = candidate_num ;
					}
					sum = cur ;
					canditate = avg ;
					candidate_num = g_cnt ;
					g_cnt = 1 ;
				}
				if(++ j < buf.length){
					prev = cur ;
					cur = buf[j] ;
				}else{
					prev = cur ;
					cur = 1000 ;//结束值，强制结束最后一个门限
				}
			}
			// A result needs at least 8 entries in the best group. Order of preference: the best
			// group inside the normal band; then a runner-up of 8 or more inside the band. If the
			// best group has 14 or more, the best wins when it has over twice the runner-up's
			// count; otherwise the one nearer the band middle wins (cell 100 fetal, 50 adult). 0
			// means undecided.
			if(g_num >= 8){
				if(max >= normalLow && max <= normalHigh)
					return max ;
				if(canditate >= normalLow && canditate <= normalHigh && candidate_num >= 8)
					return canditate ;
				if(g_num >= peakBuf.length / 2 - 1){
					if(g_num / 2 > candidate_num)
						return max ;
					int mid = normalLow + (normalHigh - normalLow) / 2 ;//正常范围的中间值
					short d1 = (short)(max - mid) ;
					short d2 = (short)(canditate - mid) ;
					if((d1 < 0 ? (short)-d1 : d1) <= (d2 < 0 ? (short)-d2 : d2))
						return max ;
					return canditate ;
				}
			}
			return 0 ;
		}
		
		/**
		 * Adult windows store the main and the second lobe, and fetal windows store the main lobe
		 * twice. The write slot moves by two and 30 is even, so the wrap check after both writes
		 * stays in range. A failure stores two zeros and reports invalid.
		 */
		private byte BR_Calc_Start(byte type){
			if(type == FBRL_BT_ADULT){
				if(BR_Find_SCorr_Peak2(peak1)){
					peakBuf[peakBufPoint ++] = peak1 ;
					peakBuf[peakBufPoint ++] = peak2 ;
					peakBufPoint = peakBufPoint >= peakBuf.length ? 0 : peakBufPoint ;
					avgPeak = BR_PeakBuf_Analys() ;
				}else{
					peakBuf[peakBufPoint ++] = 0 ;
					peakBuf[peakBufPoint ++] = 0 ;
					peakBufPoint = peakBufPoint >= peakBuf.length ? 0 : peakBufPoint ;
					return FBRL_ST_BR_INVALID ;
				}		
				if(avgPeak > 0)
					return ANY_STABLE ;		
			}else{
				if(BR_Find_SCorr_Peak2(peak1)){
					peakBuf[peakBufPoint ++] = peak1 ;
					peakBuf[peakBufPoint ++] = peak1 ;
					peakBufPoint = peakBufPoint >= peakBuf.length ? 0 : peakBufPoint ;
					avgPeak = BR_PeakBuf_Analys() ;
				}else{
					peakBuf[peakBufPoint ++] = 0 ;
					peakBuf[peakBufPoint ++] = 0 ;
					peakBufPoint = peakBufPoint >= peakBuf.length ? 0 : peakBufPoint ;
					return FBRL_ST_BR_INVALID ;
				}			
				if(avgPeak > 0)
					return ANY_STABLE ;
			}
			return FBRL_ST_BR_DETECT ;
		}
		
		/**
		 * A hit is the main lobe, or else an in-limit second lobe, within 10 cells of avgPeak; it
		 * moves avgPeak there. findTicks is 0 on entry from start mode, so the first miss gives
		 * invalid. After 4 hits, three misses are tolerated and the fourth gives invalid.
		 */
		private byte BR_Calc_Continue(byte type){
			int delta = 0 ;
			if(BR_Find_SCorr_Peak2(peak1)){
				delta = peak1 - avgPeak ;
				if(delta >= -10 && delta <= 10){
					avgPeak = peak1 ;
					findTicks = findTicks < 4 ? findTicks + 1 : findTicks ;
					return ANY_STABLE ;
				}
				if(peak2 >= lmtLow && peak2 <= lmtHigh){
					delta = peak2 - avgPeak ;
					if(delta >= -10 && delta <= 10){
						avgPeak = peak2 ;
						findTicks = findTicks < 4 ? findTicks + 1 : findTicks ;
						return ANY_STABLE ;
					}
				}
			}
			findTicks -- ;
			return (byte)(findTicks > 0 ? ANY_START : FBRL_ST_BR_INVALID) ;
		}
	
		/**
		 * Recomputes the curve, then branches on sm. A start success reports unstable and enters
		 * stable mode. In stable mode a hit reports OK, a tolerated miss reports unstable, and
		 * invalid resets all analysis state.
		 */
		public byte FBRL_ANALYS_Running(int[] sBuf, byte type){
			byte state ;
			
			BR_Find_SCorr_Peak (sBuf) ;
			switch (sm) {
			default:
				state = BR_Calc_Start (type) ;
				if(state == ANY_STABLE){
					state = FBRL_ST_BR_UNSTABLE ;
					// This first entry only starts the history; beatRate stays invalid until the
					// next hit adds a second one.
					BR_Add_Valid_BeatRate((short)avgPeak) ;
					sm = ANY_STABLE ;
				}
				break;
			case ANY_STABLE:
				state = BR_Calc_Continue (type) ;
				switch (state) {
				case ANY_START:
					state = FBRL_ST_BR_UNSTABLE ;
					break ;
				case ANY_STABLE:
					state = FBRL_ST_BR_OK ;
					BR_Add_Valid_BeatRate((short)avgPeak) ;
					break ;
				default:
					state = FBRL_ST_BR_INVALID ;
					FBRL_ANALYS_Reset(type) ;
				}				
				break;
			}
			return state ;
		}	
	};
}
