package net.oblerex.coolphone.model;

import java.io.Serializable;

/**
 * One contact's saved call screen, as Setting hands it to Edit. Ints are -1 and names null when
 * nothing is saved.
 */
public class SettingInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public int    contactId       = -1;

    public String imageName;

    public String thumbName;

    public int    styleMode       = -1;

    public int    backgroundColor = -1;

    public int    defaultSlot     = -1;
}
