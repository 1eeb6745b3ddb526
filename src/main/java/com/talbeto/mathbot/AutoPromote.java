/*
 * Decides whether to show a promotional popup at points the app marks with trigger names (T0, T1,
 * T2), using rules and localized texts read from Firebase Remote Config. fetchValues starts an
 * asynchronous fetch whose completion callback rebuilds three shared lists: triggers, per-trigger
 * event counters and messages. That callback also starts background bitmap downloads, which fill
 * each message's image later. showpopup runs a session-count check, then a counter-based check
 * that also increments the counter, then picks a message by id and language and shows an
 * AutopromotePopup. All state lives in one lazily created instance; until a fetch succeeds the
 * event list is empty, so only T0 can pass.
 */
package com.talbeto.mathbot;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class AutoPromote {
    /**
     * The shared instance, assigned both by getInstance and by the constructor itself.
     */
    private static AutoPromote instance;
    /**
     * Filled only by a successful fetch; lookups go through getTrigger, which falls back to
     * defaultTrigger when no id matches.
     */
    private final List<AutoPromote.trigger> triggers;
    /**
     * Returned by getMessage when neither the requested language nor English has a message with
     * the asked id; its bitmap is set only by a download tagged "M0".
     */
    private final message defaultMessage;
    /**
     * Holds at most one entry per id and language after a fetch, since each remote block adds once
     * and the list is cleared first.
     */
    private final List<AutoPromote.message> messages;
    /**
     * One counter per trigger name, recreated at zero by every successful fetch, so counts and
     * fired flags start over after each one.
     */
    private List<event> events;
    /**
     * Used for any trigger name not in triggers, including T1 or T2 when their remote condition
     * string is empty.
     */
    private final trigger defaultTrigger;

    /**
     * All lists start empty, so before a fetch getTrigger yields defaultTrigger and getMessage
     * yields defaultMessage.
     */
    private AutoPromote() {
        this.defaultTrigger = new trigger();
        this.triggers = new ArrayList();
        this.defaultMessage = new message();
        this.messages = new ArrayList();
        this.events = new ArrayList();
        instance = this;
    }

    /**
     * Singleton pattern instance.
     *
     * @return Autopromote instance
     */
    public static AutoPromote getInstance() {
        // Lazy creation: the first call builds the lists, and later calls return the same object
        // with its counters.
        if(instance == null) {
            instance = new AutoPromote();
        }
        return instance;
    }

    /**
     * Check requirements based on app sessions count.
     *
     * @return true if app parameters are ok for popup
     */
    public boolean evaluateAppCondition(int sessions, String triggerName) {
        // Unknown names get the default trigger's limits.
        trigger trigger = getTrigger(triggerName);
        // Half-open range: with the default limits 0 and 100, sessions 99 passes and 100 fails.
        // For T0 both limits are 0, so this is false for any count, which does not matter because
        // T0 skips the check in evaluateSessionCondition.
        return sessions >= trigger.appMinSessions && sessions < trigger.appMaxSessions;
    }

    /**
     * Check requirements based on app and session state
     *
     * @param appConditionOk result of checks of app conditions
     *
     * @return true if app and sessions parameters are ok for popup
     */
    public boolean evaluateSessionCondition(boolean appConditionOk, String triggerName) {

        // T0 passes before any counter is touched, so its event count never grows and it passes
        // even before the first fetch.
        if(triggerName.equalsIgnoreCase("T0"))   return true;

        // Under "AND" a failed app check returns before the counter grows, so only calls inside
        // the session range are counted; under any other condition string every call is counted.
        trigger trigger = getTrigger(triggerName);

        //controlla che, se c'e' una condizione di AND, anche l'app sessions sia ok
        if(!appConditionOk && trigger.eventMinTriggersCondition.equalsIgnoreCase("AND")) return false;

        //recupera il numero di eventi registrati associato a questo trigger
        //incrementa di uno il conteggio degli eventi
        int ev=0;
        // ev holds the count as it was before this call, so the first call for a trigger sees 0;
        // fired tells whether this trigger already passed since the last fetch.
        boolean fired = false;
        boolean found = false;
        // Every event whose id matches has its count incremented; each fetch registers T0, T1 and
        // T2 once.
        for (event event : events) {
            if (event.id.equalsIgnoreCase(triggerName)) {
                ev = event.num;
                fired = event.fired;
                event.num++;    //incrementa contatore eventi
                found = true;
            }
        }
        // Before any successful fetch the event list is empty, so every trigger except T0 fails
        // here.
        if(!found) {
            return false;
        }

        // Worked example: with eventMinTriggers 2, eventMaxTriggers 5 and frequency 1, calls 1 and
        // 2 see counts 0 and 1 and fail, calls 3 to 5 pass, and call 6 sees 5 and fails from then
        // on. Frequency 0 lets a trigger pass only once, because fired is set when it passes.
        boolean s1 = ev >= trigger.eventMinTriggers && ev < trigger.eventMaxTriggers && (trigger.eventTriggerFrequency != 0 || !fired);

        //controlla sulla frequenza di pubblicazione del poppup (se si sono verificate le condizioni)
        if(s1 && trigger.eventTriggerFrequency > 1) {
            Random random = new Random();
            // A frequency n above 1 keeps a passing check with a chance of 1 in n: nextInt(3)
            // yields 0, 1 or 2, so frequency 3 keeps about one in three. Frequencies 0 and 1 skip
            // the draw.
            s1 = random.nextInt(trigger.eventTriggerFrequency) == 0;
        }

        // A condition string other than "AND" or "OR" (case ignored) makes the result false. For
        // "AND" the earlier return already handled a failed app check, so appConditionOk is true
        // whenever this AND branch is reached.
        boolean prOk = (s1 && appConditionOk && trigger.eventMinTriggersCondition.equalsIgnoreCase("AND")) || (s1 && trigger.eventMinTriggersCondition.equalsIgnoreCase("OR"));

        //se condizioni ok, segna l'evento come scattato
        if(prOk) {
            // Setting fired is what makes a frequency-0 trigger fail on later calls.
            for (event event : events) {
                if(event.id.equalsIgnoreCase(triggerName)) {
                    event.fired = true;
                }
            }
        }

        return prOk;
    }

    /**
     * Returns the first trigger whose id matches, ignoring case, and never null: unknown ids get
     * defaultTrigger (sessions 0 to 100, events 0 to 20, frequency 1, "AND", message M000).
     */
    public trigger getTrigger(String id) {
        for (trigger trigger : triggers) {
            if (trigger.id.equalsIgnoreCase(id)) return trigger;
        }
        return defaultTrigger;
    }
    /**
     * Tries the exact language, then English, then defaultMessage, so the result is never null.
     * Codes are stored upper case ("EN") but compared ignoring case, so "en" or "it" match. The
     * default trigger's message id M000 matches no fetched message, so it always ends at
     * defaultMessage.
     */
    public message getMessage(String messageId, String language){

        for (message message : messages) {
            if (message.language.equalsIgnoreCase(language) && message.id.equalsIgnoreCase(messageId)) return message;
        }
        for (message message : messages) {
            if (message.language.equalsIgnoreCase("en") && message.id.equalsIgnoreCase(messageId))  return message;
        }

        return defaultMessage;
    }

    /**
     * refresh forzato dei dati remoti
     * */
    public void fetchValues() {
        // The fetch is asynchronous: this returns before the lists are rebuilt, and they change
        // later in the completion callback.
        getRemoteConfigValues();

        // Starts a download for defaultMessage only when its image string has more than one
        // character; the "M0" id routes the bitmap to defaultMessage in onPostExecute. With the
        // empty image set by the no-argument message constructor, no task starts.
        if(defaultMessage.image.length() >1) new DownloadImageTask("M0","EN").execute(defaultMessage.image);
    }


    private void getRemoteConfigValues(){
        final FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        // Values fetched less than 3600 seconds ago are served from the cache instead of the
        // network, and a fetch that takes more than 2 seconds fails and goes to the error branch.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .setFetchTimeoutInSeconds(2)
                .build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);

        // fetchAndActivate fetches and then activates the values; the listener runs once both are
        // done, on the main thread.
        mFirebaseRemoteConfig.fetchAndActivate()
            .addOnCompleteListener(new OnCompleteListener<Boolean>() {
                @Override
                public void onComplete(Task<Boolean> task) {
                    // On failure the lists are left as they were, so earlier rules, messages and
                    // counters stay in use.
                    if (task.isSuccessful()) {
                        // updated is only logged: the lists are rebuilt even when activation
                        // changed nothing, which also resets every counter.
                        boolean updated = task.getResult();
                        Log.i("com.talbeto.mathbot.auto", "AUTO parametri difficulties in remote config update: "+updated);
                        // Each fetch replaces the entries of the one before.
                        triggers.clear();
                        events.clear();
                        messages.clear();

                        //conditions
                        String m = mFirebaseRemoteConfig.getString("eventMessage_T0");
                        // T0's message id falls back to M1 when the key is missing or empty.
                        if(m.isEmpty()) m="M1";
                        // T0's zero limits and "ALWAYS" condition are never used by
                        // evaluateSessionCondition, which passes T0 first.
                        triggers.add( new AutoPromote.trigger("T0", 0,0,0,"ALWAYS",0,0, m ));
                        events.add( new AutoPromote.event("T0"));

                        // Remote numbers are read as long and cast to int; a missing key reads as
                        // 0.
                        int appMinSessions = (int)mFirebaseRemoteConfig.getLong("appMinSessions_T1");
                        int appMaxSessions = (int)mFirebaseRemoteConfig.getLong("appMaxSessions_T1");
                        int eventMinTriggers = (int)mFirebaseRemoteConfig.getLong("eventMinTriggers_T1");
                        String em = mFirebaseRemoteConfig.getString("eventMinTriggersCondition_T1");
                        int eventTriggerFrequency = (int)mFirebaseRemoteConfig.getLong("eventTriggerFrequency_T1");
                        int eventMaxTriggers = (int)mFirebaseRemoteConfig.getLong("eventMaxTriggers_T1");
                        m = mFirebaseRemoteConfig.getString("eventMessage_T1");
                        // T1 is registered only when its condition string is set. Its event is
                        // still added, so without the trigger the default trigger's limits, "AND"
                        // condition and message apply.
                        if(!em.isEmpty()) triggers.add(new AutoPromote.trigger("T1", appMinSessions, appMaxSessions, eventMinTriggers, em, eventTriggerFrequency, eventMaxTriggers, m));
                        events.add( new AutoPromote.event("T1"));

                        // T2 is read like T1 from its own keys, and an empty condition leaves T2
                        // to the default trigger as well.
                        appMinSessions = (int)mFirebaseRemoteConfig.getLong("appMinSessions_T2");
                        appMaxSessions = (int)mFirebaseRemoteConfig.getLong("appMaxSessions_T2");
                        eventMinTriggers = (int)mFirebaseRemoteConfig.getLong("eventMinTriggers_T2");
                        em = mFirebaseRemoteConfig.getString("eventMinTriggersCondition_T2");
                        eventTriggerFrequency = (int)mFirebaseRemoteConfig.getLong("eventTriggerFrequency_T2");
                        eventMaxTriggers = (int)mFirebaseRemoteConfig.getLong("eventMaxTriggers_T2");
                        m = mFirebaseRemoteConfig.getString("eventMessage_T2");
                        if(!em.isEmpty())  triggers.add(new AutoPromote.trigger("T2", appMinSessions, appMaxSessions, eventMinTriggers, em, eventTriggerFrequency, eventMaxTriggers, m));
                        events.add( new AutoPromote.event("T2"));

                        //Message 1
                        String t = mFirebaseRemoteConfig.getString("title_EN_1");
                        // Each language block adds a message only when its title is non-empty;
                        // image, text and store may be empty. Keys follow field_LANG_n, where n is
                        // 1 for message M1 and 2 for M2.
                        String i = mFirebaseRemoteConfig.getString("image_EN_1");
                        m = mFirebaseRemoteConfig.getString("message_EN_1");
                        String s = mFirebaseRemoteConfig.getString("store_EN_1");

                        if(!t.isEmpty()) {
                            messages.add(new AutoPromote.message("M1", "EN", t, i, m, s));
                            // The bitmap arrives later through onPostExecute; until then imageBmp
                            // stays null, so a popup shown earlier gets the message without its
                            // bitmap.
                            new DownloadImageTask("M1","EN").execute(i);
                        }

                        t = mFirebaseRemoteConfig.getString("title_AR_1");
                        i = mFirebaseRemoteConfig.getString("image_AR_1");
                        m = mFirebaseRemoteConfig.getString("message_AR_1");
                        s = mFirebaseRemoteConfig.getString("store_AR_1");
                        if(!t.isEmpty()) {
                            messages.add(new AutoPromote.message("M1","AR", t,i,m,s));
                            new DownloadImageTask("M1","AR").execute(i);                        }

                        t = mFirebaseRemoteConfig.getString("title_DE_1");
                        i = mFirebaseRemoteConfig.getString("image_DE_1");
                        m = mFirebaseRemoteConfig.getString("message_DE_1");
                        s = mFirebaseRemoteConfig.getString("store_DE_1");
                        if(!t.isEmpty()) {
                            messages.add(new message("M1","DE", t,i,m,s));
                            new DownloadImageTask("M1","DE").execute(i);                        }

                        t = mFirebaseRemoteConfig.getString("title_ES_1");
                        i = mFirebaseRemoteConfig.getString("image_ES_1");
                        m = mFirebaseRemoteConfig.getString("message_ES_1");
                        s = mFirebaseRemoteConfig.getString("store_ES_1");
                        if(!t.isEmpty()) {
                            messages.add(new message("M1","ES", t,i,m,s));
                            // For ES, FR, IT and PT the download starts only when the image string
                            // has more than one character; otherwise imageBmp stays null.
                            if(i.length()>1) new DownloadImageTask("M1","ES").execute(i);                        }

                        t = mFirebaseRemoteConfig.getString("title_FR_1");
                        i = mFirebaseRemoteConfig.getString("image_FR_1");
                        m = mFirebaseRemoteConfig.getString("message_FR_1");
                        s = mFirebaseRemoteConfig.getString("store_FR_1");
                        if(!t.isEmpty()) {
                            messages.add(new message("M1","FR", t,i,m,s));
                            if(i.length()>1) new DownloadImageTask("M1","FR").execute(i);                        }

                        t = mFirebaseRemoteConfig.getString("title_IT_1");
                        i = mFirebaseRemoteConfig.getString("image_IT_1");
                        m = mFirebaseRemoteConfig.getString("message_IT_1");
                        s = mFirebaseRemoteConfig.getString("store_IT_1");
                        if(!t.isEmpty()) {
                            messages.add(new message("M1","IT", t,i,m,s));
                            if(i.length()>1) new DownloadImageTask("M1","IT").execute(i);                        }

                        t = mFirebaseRemoteConfig.getString("title_JA_1");
                        i = mFirebaseRemoteConfig.getString("image_JA_1");
                        m = mFirebaseRemoteConfig.getString("message_JA_1");
                        s = mFirebaseRemoteConfig.getString("store_JA_1");
                        if(!t.isEmpty()) {
                            messages.add(new message("M1","JA", t,i,m,s));
                            new DownloadImageTask("M1","JA").execute(i);                        }

                        t = mFirebaseRemoteConfig.getString("title_KO_1");
                        i = mFirebaseRemoteConfig.getString("image_KO_1");
                        m = mFirebaseRemoteConfig.getString("message_KO_1");
                        s = mFirebaseRemoteConfig.getString("store_KO_1");
                        if(!t.isEmpty()) {
                            messages.add(new message("M1","KO", t,i,m,s));
                            new DownloadImageTask("M1","KO").execute(i);                        }

                        t = mFirebaseRemoteConfig.getString("title_NL_1");
                        i = mFirebaseRemoteConfig.getString("image_NL_1");
                        m = mFirebaseRemoteConfig.getString("message_NL_1");
                        s = mFirebaseRemoteConfig.getString("store_NL_1");
                        if(!t.isEmpty()) {
                            messages.add(new message("M1","NL", t,i,m,s));
                            new DownloadImageTask("M1","NL").execute(i);                        }

                        t = mFirebaseRemoteConfig.getString("title_PL_1");
                        i = mFirebaseRemoteConfig.getString("image_PL_1");
                        m = mFirebaseRemoteConfig.getString("message_PL_1");
                        s = mFirebaseRemoteConfig.getString("store_PL_1");
                        if(!t.isEmpty()) {
                            messages.add(new message("M1","PL", t,i,m,s));
                            new DownloadImageTask("M1","PL").execute(i);                        }

                        t = mFirebaseRemoteConfig.getString("title_PT_1");
                        i = mFirebaseRemoteConfig.getString("image_PT_1");
                        m = mFirebaseRemoteConfig.getString("message_PT_1");
                        s = mFirebaseRemoteConfig.getString("store_PT_1");
                        if(!t.isEmpty()) {
                            messages.add(new message("M1","PT", t,i,m,s));
                            if(i.length()>1) new DownloadImageTask("M1","PT").execute(i);                        }

                        t = mFirebaseRemoteConfig.getString("title_RU_1");
                        i = mFirebaseRemoteConfig.getString("image_RU_1");
                        m = mFirebaseRemoteConfig.getString("message_RU_1");
                        s = mFirebaseRemoteConfig.getString("store_RU_1");
                        if(!t.isEmpty()) {
                            messages.add(new message("M1","RU", t,i,m,s));
                            new DownloadImageTask("M1","RU").execute(i);                        }

                        t = mFirebaseRemoteConfig.getString("title_SV_1");
                        i = mFirebaseRemoteConfig.getString("image_SV_1");
                        m = mFirebaseRemoteConfig.getString("message_SV_1");
                        s = mFirebaseRemoteConfig.getString("store_SV_1");
                        if(!t.isEmpty()) {
                            messages.add(new message("M1","SV", t,i,m,s));
                            new DownloadImageTask("M1","SV").execute(i);                        }

                        t = mFirebaseRemoteConfig.getString("title_TR_1");
                        i = mFirebaseRemoteConfig.getString("image_TR_1");
                        m = mFirebaseRemoteConfig.getString("message_TR_1");
                        s = mFirebaseRemoteConfig.getString("store_TR_1");
                        if(!t.isEmpty()) {
                            messages.add(new message("M1","TR", t,i,m,s));
                            new DownloadImageTask("M1","TR").execute(i);                        }

                        t = mFirebaseRemoteConfig.getString("title_ZH_1");
                        i = mFirebaseRemoteConfig.getString("image_ZH_1");
                        m = mFirebaseRemoteConfig.getString("message_ZH_1");
                        s = mFirebaseRemoteConfig.getString("store_ZH_1");
                        if(!t.isEmpty()) {
                            messages.add(new message("M1","ZH", t,i,m,s));
                            new DownloadImageTask("M1","ZH").execute(i);
                        }

                        //message 2
                        t = mFirebaseRemoteConfig.getString("title_EN_2");
                        // M2 follows the same pattern with keys ending in "_2"; which trigger
                        // shows it depends only on the eventMessage_Tn keys.
                        i = mFirebaseRemoteConfig.getString("image_EN_2");
                        m = mFirebaseRemoteConfig.getString("message_EN_2");
                        s = mFirebaseRemoteConfig.getString("store_EN_2");
                        if(!t.isEmpty()) {
                            messages.add(new message("M2","EN", t,i,m,s));
                            new DownloadImageTask("M2","EN").execute(i);                        }

                        t = mFirebaseRemoteConfig.getString("title_AR_2");
                        i = mFirebaseRemoteConfig.getString("image_AR_2");
                        m = mFirebaseRemoteConfig.getString("message_AR_2");
                        s = mFirebaseRemoteConfig.getString("store_AR_2");
                        if(!t.isEmpty()) {
                            messages.add(new message("M2","AR", t,i,m,s));
                            new DownloadImageTask("M2","AR").execute(i);                        }

                        t = mFirebaseRemoteConfig.getString("title_DE_2");
                        i = mFirebaseRemoteConfig.getString("image_DE_2");
                        m = mFirebaseRemoteConfig.getString("message_DE_2");
                        s = mFirebaseRemoteConfig.getString("store_DE_2");
                        if(!t.isEmpty()) {
                            messages.add(new message("M2","DE", t,i,m,s));
                            new DownloadImageTask("M2","DE").execute(i);                        }

                        t = mFirebaseRemoteConfig.getString("title_ES_2");
                        i = mFirebaseRemoteConfig.getString("image_ES_2");
                        m = mFirebaseRemoteConfig.getString("message_ES_2");
                        s = mFirebaseRemoteConfig.getString("store_ES_2");
                        if(!t.isEmpty()) {
                            messages.add(new message("M2","ES", t,i,m,s));
                            if(i.length()>1) new DownloadImageTask("M2","ES").execute(i);                        }

                        t = mFirebaseRemoteConfig.getString("title_FR_2");
                        i = mFirebaseRemoteConfig.getString("image_FR_2");
                        m = mFirebaseRemoteConfig.getString("message_FR_2");
                        s = mFirebaseRemoteConfig.getString("store_FR_2");
                        if(!t.isEmpty()) {
                            messages.add(new message("M2","FR", t,i,m,s));
                            if(i.length()>1) new DownloadImageTask("M2","FR").execute(i);                        }

                        t = mFirebaseRemoteConfig.getString("title_IT_2");
                        i = mFirebaseRemoteConfig.getString("image_IT_2");
                        m = mFirebaseRemoteConfig.getString("message_IT_2");
                        s = mFirebaseRemoteConfig.getString("store_IT_2");
                        if(!t.isEmpty()) {
                            messages.add(new message("M2","IT", t,i,m,s));
                            if(i.length()>1) new DownloadImageTask("M2","IT").execute(i);                        }

                        t = mFirebaseRemoteConfig.getString("title_JA_2");
                        i = mFirebaseRemoteConfig.getString("image_JA_2");
                        m = mFirebaseRemoteConfig.getString("message_JA_2");
                        s = mFirebaseRemoteConfig.getString("store_JA_2");
                        if(!t.isEmpty()) {
                            messages.add(new message("M2","JA", t,i,m,s));
                            new DownloadImageTask("M2","JA").execute(i);                        }

                        t = mFirebaseRemoteConfig.getString("title_KO_2");
                        i = mFirebaseRemoteConfig.getString("image_KO_2");
                        m = mFirebaseRemoteConfig.getString("message_KO_2");
                        s = mFirebaseRemoteConfig.getString("store_KO_2");
                        if(!t.isEmpty()) {
                            messages.add(new message("M2","KO", t,i,m,s));
                            new DownloadImageTask("M2","KO").execute(i);                        }

                        t = mFirebaseRemoteConfig.getString("title_NL_2");
                        i = mFirebaseRemoteConfig.getString("image_NL_2");
                        m = mFirebaseRemoteConfig.getString("message_NL_2");
                        s = mFirebaseRemoteConfig.getString("store_NL_2");
                        if(!t.isEmpty()) {
                            messages.add(new message("M2","NL", t,i,m,s));
                            new DownloadImageTask("M2","NL").execute(i);                        }

                        t = mFirebaseRemoteConfig.getString("title_PL_2");
                        i = mFirebaseRemoteConfig.getString("image_PL_2");
                        m = mFirebaseRemoteConfig.getString("message_PL_2");
                        s = mFirebaseRemoteConfig.getString("store_PL_2");
                        if(!t.isEmpty()) {
                            messages.add(new message("M2","PL", t,i,m,s));
                            new DownloadImageTask("M2","PL").execute(i);                        }

                        t = mFirebaseRemoteConfig.getString("title_PT_2");
                        i = mFirebaseRemoteConfig.getString("image_PT_2");
                        m = mFirebaseRemoteConfig.getString("message_PT_2");
                        s = mFirebaseRemoteConfig.getString("store_PT_2");
                        if(!t.isEmpty()) {
                            messages.add(new message("M2","PT", t,i,m,s));
                            if(i.length()>1) new DownloadImageTask("M2","PT").execute(i);                        }

                        t = mFirebaseRemoteConfig.getString("title_RU_2");
                        i = mFirebaseRemoteConfig.getString("image_RU_2");
                        m = mFirebaseRemoteConfig.getString("message_RU_2");
                        s = mFirebaseRemoteConfig.getString("store_RU_2");
                        if(!t.isEmpty()) {
                            messages.add(new message("M2","RU", t,i,m,s));
                            new DownloadImageTask("M2","RU").execute(i);                        }

                        t = mFirebaseRemoteConfig.getString("title_SV_2");
                        i = mFirebaseRemoteConfig.getString("image_SV_2");
                        m = mFirebaseRemoteConfig.getString("message_SV_2");
                        s = mFirebaseRemoteConfig.getString("store_SV_2");
                        if(!t.isEmpty()) {
                            messages.add(new message("M2","SV", t,i,m,s));
                            new DownloadImageTask("M2","SV").execute(i);                        }

                        t = mFirebaseRemoteConfig.getString("title_TR_2");
                        i = mFirebaseRemoteConfig.getString("image_TR_2");
                        m = mFirebaseRemoteConfig.getString("message_TR_2");
                        s = mFirebaseRemoteConfig.getString("store_TR_2");
                        if(!t.isEmpty()) {
                            messages.add(new message("M2","TR", t,i,m,s));
                            new DownloadImageTask("M2","TR").execute(i);                        }

                        t = mFirebaseRemoteConfig.getString("title_ZH_2");
                        i = mFirebaseRemoteConfig.getString("image_ZH_2");
                        m = mFirebaseRemoteConfig.getString("message_ZH_2");
                        s = mFirebaseRemoteConfig.getString("store_ZH_2");
                        if(!t.isEmpty()) {
                            messages.add(new message("M2","ZH", t,i,m,s));
                            new DownloadImageTask("M2","ZH").execute(i);
                        }

                    } else {
                        // Nothing is cleared on this path, matching the success check above.
                        Log.e("com.talbeto.mathbot.auto","AUTO config fetch in errore");
                    }
                }
            });
    }

    /**
     * Evaluates if conditions for popup are met and creates and shows popup if it is the case.
     * 
     * @param activity current activity
     * @param sessions current session value
     * @param triggerName current trigger
     * @param languageCode current language
     * @param listener follow user action
     * @return true if conditions for popup are met
     */
    public boolean showpopup(Activity activity, int sessions, String triggerName, String languageCode, AutopromotePopup.PopupAutopromotionListener listener){

        // Computed first because evaluateSessionCondition needs it to decide the "AND" case.
        boolean c1 = evaluateAppCondition(sessions, triggerName);
        // This call counts one occurrence of the trigger even when it returns false, so each call
        // to showpopup advances the trigger's counter once the app check allows it.
        boolean c2 = evaluateSessionCondition(c1, triggerName);

        if(c2) {
            trigger trigger = getTrigger(triggerName);
            // The trigger's messageId picks the message; languageCode falls back to English and
            // then to defaultMessage.
            message mess = getMessage(trigger.messageId, languageCode);
            // The message's bitmap may still be null if its download has not finished or failed.
            AutopromotePopup popup = new AutopromotePopup(activity, mess, listener);
            popup.showPopupWindow();
        }
        return c2;
    }

    /**
     * Rule set for one trigger name: session range [appMinSessions, appMaxSessions), event count
     * range [eventMinTriggers, eventMaxTriggers), combine mode "AND" or "OR", a random frequency
     * and the id of the message to show.
     */
    public static class trigger{
        public String id;
        public int appMinSessions;
        public int appMaxSessions;
        public int eventMinTriggers;
        public String eventMinTriggersCondition;
        public int eventTriggerFrequency;
        public int eventMaxTriggers;
        public String messageId;

        public trigger(String id, int appMinSessions, int appMaxSessions, int eventMinTriggers, String eventMinTriggersCondition, int eventTriggerFrequency, int eventMaxTriggers, String messageId) {
            this.id = id;
            this.appMinSessions = appMinSessions;
            this.appMaxSessions = appMaxSessions;
            this.eventMinTriggers = eventMinTriggers;
            this.eventMinTriggersCondition = eventMinTriggersCondition;
            this.eventTriggerFrequency = eventTriggerFrequency;
            this.eventMaxTriggers = eventMaxTriggers;
            this.messageId = messageId;
        }

        /**
         * Defaults served by getTrigger's fallback: any session count from 0 to 99, event counts 0
         * to 19, no random draw and "AND".
         */
        public trigger(){
            this.id = "T000";
            this.appMinSessions = 0;
            this.appMaxSessions = 100;
            this.eventMinTriggers = 0;
            this.eventMinTriggersCondition = "AND";
            this.eventTriggerFrequency = 1;
            this.eventMaxTriggers = 20;
            this.messageId = "M000";
        }
    }
    /**
     * A localized message keyed by id plus language code; imageBmp starts null and is set later by
     * a DownloadImageTask with the same id and language.
     */
    public static class message{
        public String id;
        public String language;
        public String title;
        public String image;
        public String message;
        public String store;
        public Bitmap imageBmp;

        public message(String id, String language, String title, String image, String message, String store) {
            this.id = id;
            this.language = language;
            this.title = title;
            this.image = image;
            this.message = message;
            this.store = store;
            this.imageBmp = null;
        }

        /**
         * Fallback message; its empty image means fetchValues starts no download for it.
         */
        public message(){
            this.id = "M000";
            this.language = "EN";
            this.title = "Age of Dynasties: Medieval War";
            this.image = "";
            this.message = "Sit on the throne and lead your dynasty through the middle ages!";
            this.store = "com.talbeto.medievaldynasty";
            this.imageBmp = null;
        }
    }
    /**
     * Counter for one trigger name: num counts evaluations that got past the "AND" check, and
     * fired records a pass since the last fetch.
     */
    public static class event{
        public String id;
        public int num;
        boolean fired;

        public event(String id) {
            this.id = id;
            this.num = 0;
            this.fired = false;
        }
    }

    /**
     * An inner class, so each task writes into this instance's messages and defaultMessage; id and
     * language select which entries receive the bitmap.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {

        String id;
        String language;

        public DownloadImageTask(String id, String language) {
            this.id = id;
            this.language = language;
        }

        /**
         * Only urls[0] is used. Any exception, such as an empty or malformed URL or a network or
         * stream error, is logged and null is returned; decodeStream also yields null for data it
         * cannot decode. The stream is closed by try-with-resources.
         */
        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap mIcon = null;
            try (InputStream in = new URL(urldisplay).openStream()) {
                mIcon = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Log.e("Error", String.valueOf(e.getMessage()));
                e.printStackTrace();
            }
            return mIcon;
        }

        /**
         * Runs on the main thread after doInBackground. Entries are looked up when the download
         * ends, so the bitmap goes into whatever matching entries the lists hold then, possibly
         * ones rebuilt by a later fetch, and a null result overwrites an earlier bitmap.
         */
        protected void onPostExecute(Bitmap result) {
            if(id.equalsIgnoreCase("M0")) {
                defaultMessage.imageBmp = result;
            }
            for (message message : messages) {
                if (message.id.equalsIgnoreCase(id) && message.language.equalsIgnoreCase(language)) {
                     message.imageBmp = result;
                }
            }

        }
    }

}
