/*
 * Holds one user's profile as the card and request screens read it: name, description, photo URLs,
 * phone, push token and a set of boolean preference and age-range flags.
 */
package red.chat.whatsroulette.Models;

import java.io.Serializable;

public class User implements Serializable {
    public String UID;
    public String Name;
    public String Desc;
    public int puntuacion;
    public int votaciones;
    public String urlProfilePhoto;
    public String urlPrivatePhoto1;
    public String urlPrivatePhoto2;
    public String urlPrivatePhoto3;
    public boolean woman;
    public boolean men;
    public boolean range18;
    public boolean range25;
    public boolean range35;
    public boolean range45;
    public boolean music;
    public boolean sport;
    public boolean films;
    public boolean books;
    public boolean games;
    public boolean beach;
    public boolean mountain;
    public boolean pets;
    public boolean indifferent;
    public String phone;
    /**
     * Copied into each outgoing request as the sender or receiver token.
     */
    public String tokenMessage;
    /**
     * Starts false until some other code marks the profile as filled in.
     */
    public boolean profileComplete = false;

}
