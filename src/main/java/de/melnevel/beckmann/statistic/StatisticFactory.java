package de.melnevel.beckmann.statistic;

import de.melnevel.beckmann.interfaces.Statistics;

/** This is the class that produces the Statistics objects for a given model key.
 *
 */
public class StatisticFactory{
	/**
	 * Returns null for any key other than "0", "1" or "2".
	 */
	public final static Statistics getStatistic( String key){
		if(key.equals("0")){
			return new StatisticM0();
		}else if(key.equals("1")){
			return new StatisticM1();
		}else if(key.equals("2")){
			return new StatisticM2();
		}
		return null;
	}
}
