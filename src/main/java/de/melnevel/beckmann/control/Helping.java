package de.melnevel.beckmann.control;

import de.melnevel.beckmann.view.Contact;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.util.StringTokenizer;

/** Helping class, which includes different help methods, which can be used everywhere.
*<br>These include for example different print outs on the screen 
*/

public class Helping{

    /**Function to print an integer matrix on the screen.
     *The index of columns and rows are also printed on the
     *screen. 
     *@param matrixToPrint: integer matrix to print*/

    public static  void showintMatrix(int[][] matrixToPrint){


            System.out.print("# ");

            for(int col=0;matrixToPrint.length>0 && col<matrixToPrint[0].length;col++){
                System.out.print(col+" ");
            }

            System.out.println();



            for(int count=0;count < matrixToPrint.length;count++){
                System.out.print(count+": ");
                for(int start=0;start < matrixToPrint[count].length;start++){
                    System.out.print(matrixToPrint[count][start]+" ");
                }
                System.out.println();
            }
    }


    
     /**Function which searches for a file of the given path name
     *@param path of the file
     *@return URL of file*/

    public static URL checkURL(String path){
          // Class.getResource resolves a relative path against the package of Contact, and an
          // absolute one from the classpath root.
          URL myURL = Contact.class.getResource(path);
          if (myURL == null) {
              // The second try asks the class loader directly, so the path is taken from the
              // classpath root and a leading slash would not match.
              myURL = Helping.class.getClassLoader().getResource(path);
          }

           // Only a message is printed when nothing is found; callers receive null and must check
           // for it.
           if (myURL == null) {
            System.err.println("Couldn\u00b4t find "+path);
          }

          return myURL;

    }


    /**Function which returns true if a String is a Integer
     *otherwise false.
     *@param stringToTest
     *@return true or false*/


     public static boolean isInteger(String stringToTest){

        try {
            // Any parse failure, including a null or empty string, gives false rather than an
            // exception.
            Integer testInteger=new Integer(stringToTest);

            return true;

         }catch (Exception e){

           return false;
        }

    }

    /**Function which returns true if a String is a positive 
     *Integer otherwise false.
     *@param stringToTest
     *@return true or false*/

     public static boolean isPosInteger(String stringToTest){

         try{
            Integer testInteger=new Integer(stringToTest);

            // Zero counts as not positive, so "0" gives false.
            if (testInteger.intValue() > 0){
               return true;
            }
            else{
              return false;
            }

        }catch (Exception e){

           return false;
        }


    }


     /**Function which returns true if a String is a Long
     *otherwise false.
     *@param stringToTest
     *@return true or false*/

      public static boolean isLong(String stringToTest){

        try {
            Long testInteger=new Long(stringToTest);

            return true;

         }catch (Exception e){

           return false;
        }

    }


    /**Function which returns true if a String is a Double,
     * Otherwise false.
     *@param stringToTest
     *@return true or false */

    public static boolean isDouble(String stringToTest){

       try {
            Double testDouble=new Double(stringToTest);

            return true;


        }catch (Exception e){

               return false;

        }
                   
    }

    /**Function which parses a String containig a decimal number
     *with a point or a comma as separator and converts it to a Double value.
     *Strings with more than one separator give 0.
     *@param String containing value to be parsed
     *@return double object, null if the String can not be parsed*/


    public static Double parseDouble(String doubleToParse){

        Double theDouble = new Double(0) ;
        Double rightValue;
        Double leftValue;
        double value;
        String token;
        boolean neg = false;

        try{

           // On an empty string no token is found and the result is 0.0, not null.
           if(doubleToParse.length() > 0){
               if(doubleToParse.charAt(0) == '.' || doubleToParse.charAt(0) == ',' ){
                    // A leading separator gets a zero in front, so ".5" is read as "0.5".
                    doubleToParse = new String("0"+doubleToParse);
               }

               // The sign is remembered here because the tokenizer keeps "-" in the integer part,
               // which is taken as an absolute value further down.
               if(doubleToParse.charAt(0) == '-'){
                   neg = true;
               }
               else{
                  neg = false;
               }

            }

            StringTokenizer numberTokenizer = new StringTokenizer(doubleToParse, ".,");

            // Three or more tokens, as in "1.2.3", skip the parsing and return 0.0.
            if(numberTokenizer.countTokens() < 3){

               if(numberTokenizer.hasMoreTokens()){
                  token = numberTokenizer.nextToken();
                  leftValue = new Double(token);

               }
               else{
                  leftValue = new Double(0);

               }

               if(numberTokenizer.hasMoreTokens()){
                   token = numberTokenizer.nextToken();
                   rightValue = new Double(token);

                   // The fraction part is scaled by its own digit count, so "1,25" gives 25 / 10^2
                   // = 0.25 and a result of 1.25; leading zeros are kept, so "1,05" gives 1.05.
                   rightValue = new Double(rightValue/Math.pow(10, token.length()));

               }
               else{
                  rightValue = new Double(0);
               }

               // the sign is applied once below, so the integer part is taken without it
               value = Math.abs(leftValue.doubleValue()) + rightValue.doubleValue();

               if(neg){
                   value = value * (-1);
               }

               theDouble = new Double(value);

            }


        }
        catch(Exception e){
            // Tokens that are not numbers, or a null input, end here with null.
            return null;
        }

        return theDouble;

    }



    /** Function, which returns true if String contains a Double value
     *between 0 und 1.
     *@param String
     *@return true or false*/

    public static boolean isDoubleBetween0and1(String stringToTest){

        Double theDouble = parseDouble(stringToTest);

         // Both bounds are included, and a comma separator is accepted, so "0,5" passes.
         if ( (theDouble != null)  && (theDouble >= 0) && (theDouble <= 1) ){
              return true;
         }
         else {
             return false;
         }
    }


 /**Function which prints out a double matrix on the screen.
 *The index of columns and rows are also printed on the screen.
 *@param matrixToPrint : double matrix to print out
 *@param whatIsIt: String describing matrix */

    public static  void showdoubleMatrix(double[][] matrixToPrint,String whatIsIt){


            Double doubleer;

            System.out.println(whatIsIt);
            System.out.print("# ");

            for(int col=0;matrixToPrint.length>0 && col<matrixToPrint[0].length;col++){
                System.out.print(col+" ");
            }

            System.out.println();



            for(int count=0;count < matrixToPrint.length;count++){

                System.out.print(count+": ");

                for(int start=0;start < matrixToPrint[count].length;start++){

                        doubleer=new Double(matrixToPrint[count][start]);

                        System.out.print(doubleer.toString()+" ");

                }


                System.out.println();
            }
    }


 /**Function which prints out the contents of a double array on
 *the screen. The index of the array is also printed on the screen
 *@param matrixToPrint:  double array to print out
 *@param whatIsIt: String*/

    public static  void showdoubleArray(double[] matrixToPrint,String whatIsIt){


            Double doubleer;

            System.out.println(whatIsIt);
            System.out.print("# ");

            for(int col=0;col<matrixToPrint.length;col++){
                System.out.print(col+" ");
            }

            System.out.println();


            for(int count=0;count < matrixToPrint.length;count++){

                    doubleer=new Double(matrixToPrint[count]);
                    System.out.print(doubleer.toString()+" ");

            }

            System.out.println();

    }


 /**Function which prints out the content of an array on the screen.
  * The index is also printed on the screen.
  * @param matrixToPrint : Object array containing those which have 
  *                        to be printed.
  * @param whatIsIt: describing String*/

    public static  void showArray(Object[] matrixToPrint,String whatIsIt){

            System.out.println(whatIsIt);
            System.out.print("# ");

            for(int col=0;col<matrixToPrint.length;col++){
                System.out.print(col+" ");
            }

            System.out.println();


            for(int count=0;count < matrixToPrint.length;count++){


                    // A null element makes toString throw a NullPointerException.
                    System.out.print(matrixToPrint[count].toString()+" ");

            }

            System.out.println();

    }



  /**Function which prints out a double matrix in a file.
 *The index of columns and rows are also printed in the file.
 *@param matrixToPrint : double matrix to print out
 *@param whatIsIt: String describing matrix
 *@param fileName: Name of file to write in */

    public static  void doubleMatrix2File(double[][] matrixToPrint,String whatIsIt, String fileName){

         Double doubleer;
         // FileWriter replaces any existing file of that name.
         try(BufferedWriter out = new BufferedWriter(new FileWriter(fileName))){
            out.write(whatIsIt+"\n");
            out.write("# ");

            for(int col=0;matrixToPrint.length>0 && col<matrixToPrint[0].length;col++){
                out.write(col+" ");
            }

            out.newLine();



            for(int count=0;count < matrixToPrint.length;count++){

                out.write(count+": ");

                for(int start=0;start < matrixToPrint[count].length;start++){

                        doubleer=new Double(matrixToPrint[count][start]);

                        out.write(doubleer.toString()+" ");

                }


               out.newLine();
            }
         }
         catch (IOException e){
             // A write error is only reported; the writer is closed on every path.
             System.err.println("Error while writing Matrix to "+fileName);
         }
    }

 /**Function which prints out a Object matrix in a file.
 *The index of columns and rows are also printed in the file.
 *@param matrixToPrint : Object matrix to print out
 *@param whatIsIt: String describing matrix
 *@param fileName: Name of file to write in */

    public static  void matrix2File(Object[][] matrixToPrint,String whatIsIt, String fileName){

         try(BufferedWriter out = new BufferedWriter(new FileWriter(fileName))){
            out.write(whatIsIt+"\n");
            out.write("# ");

            for(int col=0;matrixToPrint.length>0 && col<matrixToPrint[0].length;col++){
                out.write(col+" ");
            }

            out.newLine();



            for(int count=0;count < matrixToPrint.length;count++){

                out.write(count+": ");

                for(int start=0;start < matrixToPrint[count].length;start++){


                        out.write(matrixToPrint[count][start].toString()+" ");

                }


               out.newLine();
            }
         }
         catch (IOException e){
             System.err.println("Error while writing Matrix to "+fileName);
         }
    }


    /**Function that search for the last correct top directories of the input directory
     * (used for searching the files in dialogues)
     * @param actualLeft the directory in which the program is searching for necessary files */
    public static String findLastCorrectName(String actualLeft){
      // A null path, reached when no separator is left, falls back to the current directory.
      if (actualLeft == null) {
         return ".";
        }
        else{
         File f = new File(actualLeft);
           String correctName = actualLeft;
           if (f.exists()) {
             return actualLeft;
           }
           else {
                String nextLeft = cutToNextSlash(actualLeft);
                // Each recursion drops one trailing path element until an existing path is found,
                // for example "a/b/c" then "a/b" then "a".
                return findLastCorrectName(nextLeft);
           }
        }

    }

    /**Function that cuts the last part of a String to receive the pathname
     * until the next slash. (subfunction for finding the last correct name)
     * @param actualLeft the directory in which the program is searching for necessary files */
    private static String cutToNextSlash(String actualLeft){
       String nextLeft;
       int i=actualLeft.length()-1;

       // The loop stops before index 0, so a path with only a leading slash gives null and then
       // ".".
       while(i>0){
          if((actualLeft.charAt(i) == '\\') || (actualLeft.charAt(i) == '/') ){
             nextLeft = actualLeft.substring(0, i);
             return nextLeft;
          }
          else{
              i--;
          }
      }
      return null;
    }

    /** Function which cuts a given double to a point
     *when the double consist significant digits or 
     *a given number after point was found
     * @param oldStat: number to be cutted
     * @param numberAfterPointDig: number of digits after point to consider
     * @return cutted number  */

    private static double cutPoint(double oldStat,int numberAfterPointDig){

       // The value is cut as text from Double.toString, so digits are dropped without rounding.
       double newStat = oldStat;

       String dummyStat = Double.toString(oldStat);
       // Only the digits before an exponent, as in 1.2345E-5, are cut; the exponent is kept.
       String exponent = "";
       if(dummyStat.indexOf('E') > -1){
          exponent = dummyStat.substring(dummyStat.indexOf('E'));
          dummyStat = dummyStat.substring(0, dummyStat.indexOf('E'));
       }

       String newStatString = "";
       int count = 0;
       boolean first=false;
       boolean end=false;

       if(dummyStat.length()>0){
          end=true;

       }

       while(end){

           // After the point is seen, each copied character uses up one digit, so with 2 digits
           // 3.14159 gives 3.14.
           if(dummyStat.charAt(count) == '.'){
               first=true;
           }
           newStatString=newStatString+dummyStat.charAt(count);

           if(first){
             numberAfterPointDig--;
           }

           count++;

           if(numberAfterPointDig < 0 || count==dummyStat.length()){
              end=false;
           }

       }

       newStat = Double.parseDouble(newStatString + exponent);

       return newStat;

    }

    /**Function which prints out a double matrix on the screen with each value
     *cut to the given number of digits after the point.
     *@param matrixToPrint : double matrix to print out
     *@param whatIsIt: String describing matrix
     *@param nadk: number of digits after point */

    public static  void showdoubleMatrixAccurat(double[][] matrixToPrint,String whatIsIt,int nadk){


            Double doubleer;

            System.out.println(whatIsIt);
            System.out.print("# ");

            // The column header uses the length of row 0, so an empty matrix throws here.
            for(int col=0;col<matrixToPrint[0].length;col++){
                System.out.print(col+" ");
            }

            System.out.println();



            for(int count=0;count < matrixToPrint.length;count++){

                System.out.print(count+": ");

                for(int start=0;start < matrixToPrint[count].length;start++){

                        doubleer=new Double(cutPoint(matrixToPrint[count][start],nadk));

                        System.out.print(doubleer.toString()+" ");

                }


                System.out.println();
            }
    }


    /**Function which prints out a double matrix in a file with each value
     *cut to the given number of digits after the point.
     *@param matrixToPrint : double matrix to print out
     *@param whatIsIt: String describing matrix
     *@param nadk: number of digits after point
     *@param fileName: Name of file to write in */

    public static  void showdoubleMatrixAccurat(double[][] matrixToPrint,String whatIsIt,int nadk, String fileName){

      try(BufferedWriter out = new BufferedWriter(new FileWriter(fileName))){

         Double doubleer;

         out.write(whatIsIt);
         out.newLine();
         out.write("# ");

         for(int col=0;col<matrixToPrint[0].length;col++){
                out.write(col+" ");
         }

         out.newLine();



         for(int count=0;count < matrixToPrint.length;count++){

                out.write(count+": ");

                for(int start=0;start < matrixToPrint[count].length;start++){

                        doubleer=new Double(cutPoint(matrixToPrint[count][start],nadk));

                        out.write(doubleer.toString()+" ");

                 }

                out.newLine();

         }
      }

      catch (IOException e){

           // On failure the stack trace is printed; the writer is closed on every path.
           e.printStackTrace();
      }
    }


}
