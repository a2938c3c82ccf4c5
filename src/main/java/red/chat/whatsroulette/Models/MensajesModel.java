/*
 * Carries one request between two users: a profile snapshot of each side, a request id and an
 * accepted flag.
 */
package red.chat.whatsroulette.Models;

import java.io.Serializable;

public class MensajesModel implements Serializable {
    public String remitenteUid;
    public String remitenteNameUser;
    public String remitenteStateUser;
    public String remitenteUriPhoto;
    public String remitentePhone;
    public String remitenteToken;

    public String receptorUid;
    public String receptorNameUser;
    public String receptorStateUser;
    public String receptorUriPhoto;
    public String receptorPhone;
    public String receptorToken;

    /**
     * Built as the receiver's UID, a pipe, then the sender's id, and used as the child key when
     * the request is deleted.
     */
    public String idSolicitud;
    /**
     * Becomes true once the receiver accepts.
     */
    public boolean state = false;
}
