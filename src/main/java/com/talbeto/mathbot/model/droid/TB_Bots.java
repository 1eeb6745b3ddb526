package com.talbeto.mathbot.model.droid;

import com.google.gson.annotations.SerializedName;

/**
 * Gson record for a bot; every field, numbers and dates included, is kept as a String.
 */
public class TB_Bots {

    //campi fissi

    @SerializedName("id")
    public String id;

    /**
     * The JSON key must match the annotation value, not the field name.
     */
    @SerializedName("password")
    public String password;

    @SerializedName("app")
    public String app;

    @SerializedName("xp_attuale") //i punti totali presi nelle partite singole
    public String xp_attuale;

    @SerializedName("xp_comprata")
    public String xp_comprata;

    @SerializedName("xp_utilizzata")
    public String xp_utilizzata;

    @SerializedName("potenziamenti")
    public String potenziamenti; //va convertito in un JSON

    @SerializedName("data_sincronizzazione")
    public String data_sincronizzazione;





}
