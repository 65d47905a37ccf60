package de.melnevel.beckmann.control;

/** Exception thrown when different number of individuals in different input files are found.
* Gives sizes of sets A respectively B in order to tell what happened
*/

public class IDCountException extends Exception{
	
			/**
			 * Sizes of the two sets whose counts differed, so a handler can report both numbers.
			 */
			private int sizeA;
			private int sizeB;
			
			/**Constructor setting size values of sets A and B.
			*/
			public IDCountException(int sizeA,int sizeB){
				// The values are only stored; nothing checks that they differ or are positive.
				this.sizeA = sizeA;
				this.sizeB = sizeB;
				}
			/**Returns size of set A.
			*/
			public int getSizeA(){
				return sizeA;
				}
			/**Returns size of set B.
			*/
			public int getSizeB(){
				return sizeB;
				}
		}
