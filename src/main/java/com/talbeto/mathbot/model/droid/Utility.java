/*
 * Gathers static helpers used across the app: random numbers and list shuffling, and date handling
 * (year extraction, parsing in several formats, finding a date inside text, zodiac sign). It also
 * removes HTML tags and escape sequences, looks up Android resources by name and offers small
 * string utilities. The methods keep no mutable state between calls, but some read the static
 * MainActivity.context or SplashScreen.id_cultura, which must be set before they run.
 * getContenutoPresentazione builds on getValoreDaChiaveRisorsaFile, and trasformaStringaInData
 * relies on parseRigoroso for its strict attempts.
 */
package com.talbeto.mathbot.model.droid;

import android.content.Context;
import android.os.Build;
import android.text.Html;

import com.talbeto.mathbot.MainActivity;
import com.talbeto.mathbot.SplashScreen;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utility {
    /**
     * Returns minimo when the bounds are equal; otherwise it returns minimo + nextInt(massimo −
     * minimo), which runs from minimo to massimo − 1, e.g. (4, 7) gives 4, 5 or 6. A massimo below
     * minimo makes nextInt throw IllegalArgumentException.
     */
    public static int getNumero(int minimo, int massimo){
        Random r = new Random();
        int result= minimo;

        if (minimo!=massimo) {
            result = minimo + r.nextInt(massimo - minimo);
        }
        return result;
    }


    /**
     * Returns -1 for a null date; otherwise the year as read by a Calendar in the device's default
     * time zone.
     */
    public static int getYearFromDate(Date d){
        int anno=-1;
        if (d!=null){

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(d);
            anno=calendar.get(Calendar.YEAR);

        }
        return anno;
    }

    public static class HtmlRemoval{
        /**
         * Matches only HTML-escaped tags such as &lt;b&gt;, not literal angle brackets.
         */
        static Pattern _htmlRegex = Pattern.compile("&lt;.*?&gt;");

        /**
         * Takes only the first escaped tag found and removes every copy of that exact text, e.g.
         * "&lt;b&gt;x&lt;/b&gt;" becomes "x&lt;/b&gt;"; with no match the source comes back
         * unchanged.
         */
        public static String StripTagsRegex(String source){
            String rs="";
            Matcher m=null;

            m = _htmlRegex.matcher(source);
            if (m.find()) {
                rs=m.group();
            }

            return source.replace(rs,"");
        }

        /**
         * Behaves the same as StripTagsRegex, since both match with the shared precompiled
         * _htmlRegex.
         */
        public static String StripTagsRegexCompiled(String source){
            String rs="";
            Matcher m = _htmlRegex.matcher(source);
            if (m.find()) {
                rs=m.group();
            }
            return source.replace(rs,"");
        }


        /**
         * Works on literal angle brackets and drops every character from a '<' through the next
         * '>', so "a<b>c" becomes "ac". A stray '>' is dropped on its own, and an unclosed '<'
         * removes the rest of the text. The buffer is sized to the input because the output never
         * grows.
         */
        public static String StripTagsCharArray(String source){

            char[] array = new char[source.length()];
            int arrayIndex = 0;
            boolean inside = false;

            for (int i = 0; i < source.length(); i++){
                char let = source.charAt(i);
                if (let == '<') {
                    inside = true;
                    continue;
                }
                if (let == '>') {
                    inside = false;
                    continue;
                }
                if (!inside){
                    array[arrayIndex] = let;
                    arrayIndex++;
                }
            }
            return new String(array, 0, arrayIndex);

        }

    }

    /**
     * Ignores context and returns a new random UUID on every call, so callers that need a stable
     * identifier must keep the first one.
     */
    public static String getIdentificativoGoogle (Context context){
        String id=UUID.randomUUID().toString();
        return id;
    }

    public static String getModelloTelefono(){
        String OUTPUT="Uknown";

        try{
            OUTPUT=Build.MANUFACTURER+" ";
            OUTPUT+=Build.MODEL;
        }catch (Exception ex){

        }
        return OUTPUT;
    }

    public static String decodificaUnicode(String input){

        String output=input;

        output= Html.fromHtml(output).toString();

        Pattern pattern;
        pattern = Pattern.compile("\\\\u([0-9a-f]{4})");
        Matcher matcher = pattern.matcher(output);

        String key, value; // // Will hold the key and value to replace
        //Test the matcher
        while(matcher.find())
        {
            // The key keeps the u and the four hex digits but not the backslash, so the
            // replacement below leaves that backslash in front of the new character; the final
            // replace strips it, along with the backslashes of escapes the pattern skipped, such
            // as uppercase hex.
            key = matcher.group().split(" ")[0].replace("\\",""); // Store the matching key
            value = ""; // Store the eventual found Emoji

            String[] keyparts = key.split("u");
            for(int i=1; i<keyparts.length; i++)
            {
                int symbol = Integer.parseInt(keyparts[i], 16);
                value += (char) symbol; // Concatenate the symbol into the value, so emojis that translate to more than one symbol are fully displayed
            }

            output=output.replace(key, value);
        }

        output=output.replace("\\","");

        return output;
    }

    /**
     * Looks the name up among string resources at run time; an unknown name gives id 0, on which
     * getString throws Resources.NotFoundException, which Vocabolario catches while probing
     * numbered keys.
     */
    public static String getValoreDaChiaveRisorsaFile(String key,Context context){
        String OUTPUT=context.getString(context.getResources().getIdentifier(key,"string",context.getPackageName()));
        return OUTPUT;
    }

    /**
     * Returns the resource id, not the colour value, and 0 when no colour has that name; the next
     * two methods do the same for raw and drawable resources.
     */
    public static int getColoreDaChiaveRisorsaFile(String key,Context context){
        return context.getResources().getIdentifier(key,"color",context.getPackageName());
    }

    public static int getSuonoDaChiaveRisorsaFile(String key,Context context){
        return context.getResources().getIdentifier(key,"raw",context.getPackageName());
    }


    public static int getDrawableDaChiaveRisorsaFile(String key,Context context){
        return context.getResources().getIdentifier(key,"drawable",context.getPackageName());
    }

    public static String getOraSolare(String fuso){
        String OUTPUT="";

        return OUTPUT;
    }

    /**
     * Reads the month (Calendar's is zero-based, hence the +1) and the day, then tests independent
     * ranges that together cover each calendar day once. For example, 15 August gives month 8, day
     * 15 and segni.get(4). segni must hold the twelve signs in the order listed below.
     */
    public static String ZodiacSign(Date nascita,ArrayList<String> segni){
        String OUTPUT="";
        //0-Aries
        //1-Taurus
        //2-Gemini
        //3-Cancer
        //4-Leo'
        //5-Virgo
        //6-Libra
        //7-Scorpio
        //8-Sagittarius
        //9-Capricorn
        //10-Aquarius
        //11-Pisces

        int month= 0;
        int day=0;

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(nascita);
        month=calendar.get(Calendar.MONTH)+1;
        day=calendar.get(Calendar.DAY_OF_MONTH);

        if (month==3 && (day>=21 && day<=31)){
            OUTPUT=segni.get(0);
        }if (month==4 && (day>=1 && day<=19)){
            OUTPUT=segni.get(0);
        }if (month==4 && (day>=20 && day<=30)){
            OUTPUT=segni.get(1);
        }if (month==5 && (day>=1 && day<=20)){
            OUTPUT=segni.get(1);
        }if (month==5 && (day>=21 && day<=31)){
            OUTPUT=segni.get(2);
        }if (month==6 && (day>=1 && day<=21)){
            OUTPUT=segni.get(2);
        }if (month==6 && (day>=22 && day<=30)){
            OUTPUT=segni.get(3);
        }if (month==7 && (day>=1 && day<=22)){
            OUTPUT=segni.get(3);
        }if (month==7 && (day>=23 && day<=31)){
            OUTPUT=segni.get(4);
        }if (month==8 && (day>=1 && day<=22)){
            OUTPUT=segni.get(4);
        }if (month==8 && (day>=23 && day<=31)){
            OUTPUT=segni.get(5);
        }if (month==9 && (day>=1 && day<=22)){
            OUTPUT=segni.get(5);
        }if (month==9 && (day>=23 && day<=30)){
            OUTPUT=segni.get(6);
        }if (month==10 && (day>=1 && day<=22)){
            OUTPUT=segni.get(6);
        }if (month==10 && (day>=23 && day<=31)){
            OUTPUT=segni.get(7);
        }if (month==11 && (day>=1 && day<=21)){
            OUTPUT=segni.get(7);
        }if (month==11 && (day>=22 && day<=30)){
            OUTPUT=segni.get(8);
        }if (month==12 && (day>=1 && day<=21)){
            OUTPUT=segni.get(8);
        }if (month==12 && (day>=22 && day<=31)){
            OUTPUT=segni.get(9);
        }if (month==1 && (day>=1 && day<=19)){
            OUTPUT=segni.get(9);
        }if (month==1 && (day>=20 && day<=31)){
            OUTPUT=segni.get(10);
        }if (month==2 && (day>=1 && day<=18)){
            OUTPUT=segni.get(10);
        }if (month==2 && (day>=19 && day<=29)){
            OUTPUT=segni.get(11);
        }if (month==3 && (day>=1 && day<=20)){
            OUTPUT=segni.get(11);
        }

        return OUTPUT;
    }

    /**
     * Shuffles in place by walking n down from the size and swapping a random index below n into
     * position n − 1. The list passed in is changed and returned as the same object, and lists of
     * zero or one element stay as they are.
     */
    public static ArrayList<String> ShuffleList(ArrayList<String> myList) {
        int index, n = myList.size();
        Random random = new Random();
        for (; n > 1; n--) {
            index = random.nextInt(n) % n;
            String temp = myList.get(index);
            myList.set(index, myList.get(n - 1));
            myList.set(n - 1, temp);
        }
        return myList;
    }

    /**
     * Needs a non-empty input, since charAt(0) throws on an empty string; e.g. "ciao" becomes
     * "Ciao".
     */
    public static String firstCharToUpper (String input){
        String OUTPUT=input;
        char charUpper=Character.toUpperCase(input.charAt(0));
        OUTPUT=Character.toString(charUpper)+input.substring(1);

        return OUTPUT;
    }

    /**
     * Tries a fixed list of formats in order and returns the first successful parse, or null when
     * all fail; parse errors are caught and never rethrown. Spaces become hyphens first, so "12
     * Mar 2020" can match dd-MMM-yyyy, whose month names follow the default locale.
     */
    public static Date trasformaStringaInData(String valore,boolean inglese) {
        Date OUTPUT=null;
        String DATA=valore.trim();
        if (valore.contains(" ")){
            DATA=valore.replace("  ","-").replace(" ","-");
        }
        ParseException pe=null;
        // Day-first order for non-English input; formats other than parseRigoroso are lenient, so
        // out-of-range fields roll over rather than fail.
        if (!inglese){
            try{
                OUTPUT=new SimpleDateFormat("dd-MMM-yyyy").parse(DATA);
            }
            catch (ParseException pe0){
                pe=pe0;
                OUTPUT=null;
            }

            if (OUTPUT==null){
                try{
                    OUTPUT=new SimpleDateFormat("dd-MMM-yyyy").parse(DATA);
                }
                catch (ParseException pe1){pe=pe1;}
            }
            if (OUTPUT==null){
                try{
                    OUTPUT=new SimpleDateFormat("dd-MMMM-yy").parse(DATA);
                }
                catch (ParseException pe2){pe=pe2;}
            }
            if (OUTPUT==null){
                try{
                    // Strict, so a month-first date falls through to MM/dd/yyyy below.
                    OUTPUT=parseRigoroso("dd/MM/yyyy", DATA);
                }
                catch (ParseException pe3){pe=pe3;}
            }
            // For example, 12/25/2020 fails strict dd/MM/yyyy because 25 is no month, and it is
            // read here as 25 December 2020.
            if (OUTPUT==null){
                try{
                    OUTPUT=new SimpleDateFormat("MM/dd/yyyy").parse(DATA);
                }
                catch (ParseException pe3){pe=pe3;}
            }
            if (OUTPUT==null){
                try{
                    OUTPUT=new SimpleDateFormat("yyyy-MM-dd").parse(DATA);
                }
                catch (ParseException pe4){pe=pe4;}
            }
        }else{

            // When inglese is set, the order depends on SplashScreen.id_cultura, which must be
            // non-null: cultures without "en" keep day-first formats, and the others try
            // month-first.
            if (!SplashScreen.id_cultura.contains("en")){
                try{
                    OUTPUT=new SimpleDateFormat("dd-MMM-yyyy").parse(DATA);
                }
                catch (ParseException pe0){OUTPUT=null;}

                if (OUTPUT==null){
                    try{
                        OUTPUT=new SimpleDateFormat("dd-MMM-yyyy").parse(DATA);
                    }
                    catch (ParseException pe1){OUTPUT=null;}
                }
                if (OUTPUT==null){
                    try{
                        OUTPUT=new SimpleDateFormat("dd-MM-yyyy").parse(DATA);
                    }
                    catch (ParseException pe1){OUTPUT=null;}
                }
                if (OUTPUT==null){
                    try{
                        OUTPUT=new SimpleDateFormat("dd-MMMM-yy").parse(DATA);
                    }
                    catch (ParseException pe2){OUTPUT=null;}
                }
                if (OUTPUT==null){
                    try{
                        OUTPUT=new SimpleDateFormat("dd/MM/yyyy").parse(DATA);
                    }
                    catch (ParseException pe3){OUTPUT=null;}
                }
                if (OUTPUT==null){
                    try{
                        OUTPUT=new SimpleDateFormat("yyyy/MM/dd").parse(DATA);
                    }
                    catch (ParseException pe4){pe=pe4;}
                }
            }else{

                //inglese: prima il formato mese/giorno

                try{
                    // English tries month/day first, so 03/04/2020 reads as March 4. Strict, so a
                    // day-first date falls through to dd/MM/yyyy below.
                    OUTPUT=parseRigoroso("MM/dd/yyyy", DATA);
                }
                catch (ParseException pe0){OUTPUT=null;}

                if (OUTPUT==null){
                    try{
                        OUTPUT=new SimpleDateFormat("dd-MMM-yyyy").parse(DATA);
                    }
                    catch (ParseException pe1){OUTPUT=null;}
                }
                if (OUTPUT==null){
                    try{
                        OUTPUT=new SimpleDateFormat("dd-MMM-yyyy").parse(DATA);
                    }
                    catch (ParseException pe1){OUTPUT=null;}
                }
                if (OUTPUT==null){
                    try{
                        OUTPUT=new SimpleDateFormat("dd-MMMM-yy").parse(DATA);
                    }
                    catch (ParseException pe2){OUTPUT=null;}
                }
                if (OUTPUT==null){
                    try{
                        OUTPUT=new SimpleDateFormat("dd/MM/yyyy").parse(DATA);
                    }
                    catch (ParseException pe4){pe=pe4;}
                }
            }

        }


        return OUTPUT;
    }

    /**
     * Non-lenient parsing rejects out-of-range fields such as month 13 instead of rolling them
     * into the next year, which lets the day-first and month-first attempts tell each other apart.
     */
    private static Date parseRigoroso(String formato, String data) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat(formato);
        sdf.setLenient(false);
        return sdf.parse(data);
    }

    /**
     * The trovato argument is overwritten, and only the return value carries the result. The
     * patterns are tried in order and the first one that finds a match wins; '.' in them accepts
     * any separator. For example, "born 1990-05-12" hits the year-first pattern and "12 March
     * 2020" hits the day, month-name, year one. Any exception, including one from a null str,
     * leaves the empty result.
     */
    public static String findDate(String str, String trovato){
        trovato="";

        try{
            Pattern rm1 = Pattern.compile("[0123456789]?\\d{4}.[0123]?\\d.\\d{2}");
            Pattern rm2 = Pattern.compile("\\d{1,2}.\\w{3,15}.\\d{4}");
            Pattern rm3 = Pattern.compile("\\d{1,2}.\\d{1,2}.\\d{4}");
            Pattern rm4 = Pattern.compile("\\d{1,4}.\\d{1,4}.\\d{1,4}");
            Matcher ret1 = rm1.matcher(str);

            boolean found = false;
            if (ret1.find( )) {
                trovato= ret1.group();//display the date1
                found=true;
            }else{
                ret1 = rm2.matcher(str);
            }

            // The non-short-circuit & still runs find(), but !found keeps an earlier match from
            // being replaced.
            if (ret1.find( ) & !found){
                trovato= ret1.group(); //display date2
                found=true;
            }else{
                ret1 = rm3.matcher(str);
            }

            if (ret1.find( ) & !found) {
                trovato= ret1.group(); //display date3
                found=true;
            }else{
                ret1 = rm4.matcher(str);
            }

            if (ret1.find( ) & !found) {
                trovato= ret1.group();//display date3
            }

        }
        catch (Exception ex){

        }

        return trovato;

    }

    /**
     * Turns commas, semicolons, question marks and full stops into spaces and trims only the ends,
     * so "Ciao, mondo." becomes "Ciao  mondo" with two inner spaces.
     */
    public static String removeUselessChars(String INPUT){
        String output=INPUT;

        output=INPUT.replace(",", " ");
        output=output.replace(";", " ");
        output=output.replace("?", " ");
        output=output.replace(".", " ");
        output=output.trim();

        return output;
    }

    //getContenutoPresentazione
    public static String[] getContenutoPresentazione(String key){
        String[] returnValues=null;
        String input=getValoreDaChiaveRisorsaFile(key, MainActivity.context);
        input=input.replace("[","");
        input=input.replace("]","");

        returnValues= input.split("\\|");

        return returnValues;

    }

    /**
     * Returns the entries of a string resource separated by ';', each trimmed. A text containing
     * ':' keeps only what lies between the first and second colon, e.g. "cmd:a; b" gives ["a",
     * "b"]. A text without ';' becomes one untrimmed entry.
     */
    public static ArrayList<String> getValoriDaRisorsaFile(String nomeRisorsa){

        ArrayList<String> output=new ArrayList<>();
        int id=MainActivity.context.getResources().getIdentifier(nomeRisorsa,"string",MainActivity.context.getPackageName());
        String input=MainActivity.context.getString(id);
        if (input.contains(":")){
            //le risorse possono avere un comando iniziale ma la pulisco in questo modo
            String[] preparazioneUno=input.split(":");
            if (preparazioneUno.length>1){
                input=preparazioneUno[1];
            }

        }

        if (input.contains(";")){
            String[] preparazione=input.split(";");
            for (int i=0;i<preparazione.length;i++) {
                output.add(preparazione[i].trim());
            }
        }else{
            output.add(input);
        }

        return output;

    }

    /**
     * Builds the string from two constants, giving "1.0.28", rather than reading the installed
     * package's version.
     */
    public static String getVersionName() {
        String output="";

        final String libBuild = "28";

        output="1.0."+libBuild;

        return output;
    }

}
