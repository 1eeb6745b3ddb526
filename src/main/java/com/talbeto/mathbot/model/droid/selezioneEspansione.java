/*
 * Holds the data of one expansion choice, filled once by the constructor, which turns both image
 * paths into lowercase resource names and uses a default name when a path reduces to nothing.
 */
package com.talbeto.mathbot.model.droid;

public class selezioneEspansione {
    public String id;
    public String titolo;
    public String descrizioneBreve;
    public String url_immagine_piccola;
    public String url_immagine_grande;
    public String descrizioneEstesa;
    public int xp;
    public String codPromoXP;

    public selezioneEspansione(String strId, String strTitolo, String strDescBreve, String strURLImmaginePiccola, String strDescEstesa, String strURLImmagineDettaglio, int intXP, String strCodPromoXP) {
        this.id = strId;
        this.titolo = strTitolo;
        this.descrizioneBreve = strDescBreve;
        // Riduce il percorso dell'immagine al nome della risorsa, senza cartella né estensione
        this.url_immagine_piccola = strURLImmaginePiccola.replace("/Images/", "").toLowerCase().replace(".jpg", "");
        // Input of exactly "/Images/" or ".jpg" also ends empty and falls back to "m_standard"; a
        // null path throws NullPointerException earlier.
        if (url_immagine_piccola.isEmpty()) {
            url_immagine_piccola = "M_Standard.jpg".toLowerCase().replace(".jpg", "");
        }
        // Example: "/Images/Ship_Big.JPG" becomes "Ship_Big.JPG", then "ship_big.jpg", then
        // "ship_big".
        this.url_immagine_grande = strURLImmagineDettaglio.replace("/Images/", "").toLowerCase().replace(".jpg", "");
        if (url_immagine_grande.isEmpty()) {
            url_immagine_grande = "M_Standard_Large.jpg".toLowerCase().replace(".jpg", "");
        }
        this.descrizioneEstesa = strDescEstesa;
        this.xp = intXP;
        this.codPromoXP = strCodPromoXP;
    }
}
