package com.pelvolio.shakemusicplayerfree.lista.core;

public class Utilities {
	
	/**
     * Function to convert milliseconds time to Timer Format
     * Hours:Minutes:Seconds
     * */
    public String milliSecondsToTimer(long milliseconds){
        String finalTimerString = "";
        String secondsString = "";
        
        // Convert total duration into time
           int hours = (int)( milliseconds / (1000*60*60));
           // Example: 3,725,000 ms gives 1 h, 2 min, 5 s, formatted "1:2:05"; minutes are never
           // zero-padded and hours appear only when above 0.
           int minutes = (int)(milliseconds % (1000*60*60) / (1000*60));
           int seconds = (int) (milliseconds % (1000*60*60) % (1000*60) / 1000);
           // Add hours if there
           if(hours > 0){
               finalTimerString = hours + ":";
           }
           
           // Prepending 0 to seconds if it is one digit
           if(seconds < 10){ 
               secondsString = "0" + seconds;
           }else{
        	   secondsString = "" + seconds;
           }
           
           finalTimerString = finalTimerString + minutes + ":" + secondsString;
        
        // return timer string
        return finalTimerString;
    }
    /**
     * Obtener Progreso.
     */
    public int getProgressPercentage(long currentDuration, long totalDuration){
        Double percentage = (double) 0;
         
        // Both values are cut to whole seconds first, e.g. 90,500 of 181,000 ms gives 90/181,
        // which is 49.
        long currentSeconds = (int) (currentDuration / 1000);
        long totalSeconds = (int) (totalDuration / 1000);
         
        // calculating percentage
        percentage =(((double)currentSeconds)/totalSeconds)*100;
 
        // return percentage
        return percentage.intValue();
    }
 
    /**
     * Function to change progress to timer
     * @param progress
     * @param totalDuration
     * returns current duration in milliseconds
     * */
    public int progressToTimer(int progress, int totalDuration) {
        int currentDuration = 0;
        // Works in whole seconds, e.g. progress 50 of 181,000 ms gives 181 s, then 90 s, then
        // 90,000 ms.
        totalDuration = totalDuration / 1000; 
        currentDuration = (int) ((((double)progress) / 100) * totalDuration); 
         
        // return current duration in milliseconds
        return currentDuration * 1000;
    }
}
