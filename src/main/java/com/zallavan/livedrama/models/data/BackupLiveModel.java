/*
 * Stores one backup stream as a URL plus agent, and converts lists of them to and from a flat text
 * form. In that form, pairs are separated by " -;- " and the URL and agent inside a pair by " --
 * ". parseList and serializeList are the two halves of that format. LiveModel runs a list through
 * both to rewrite each backup URL in place.
 */
package com.zallavan.livedrama.models.data;

import java.util.ArrayList;

import m.a.a;

public class BackupLiveModel {

    private String url;
    private String agent;

    public BackupLiveModel(String url, String agent) {
        this.url = url;
        this.agent = agent;
    }

    /**
     * Example: "u1 -- a1 -;- u2 -- a2" yields (u1, a1) and (u2, a2). A segment without " -- "
     * throws ArrayIndexOutOfBoundsException, which the catch swallows, so pairs parsed before it
     * are kept and the rest are dropped. A null input gives an empty list.
     */
    public static ArrayList<BackupLiveModel> parseList(String backup) {
        ArrayList<BackupLiveModel> backupList = new ArrayList<> ();

        try {
            String[] backups = backup.split (" -;- ");
            for (String backupStr : backups) {
                String backupStrArray[] = backupStr.split (" -- ");
                BackupLiveModel backupLiveModel = new BackupLiveModel (backupStrArray[0], backupStrArray[1]);
                backupList.add (backupLiveModel);

                a.a ("demo_test: BackupLiveModel: url = %s, agent = %s", backupStrArray[0], backupStrArray[1]);
            }
        } catch (Throwable t) {
            a.a ("demo_test: BackupLiveModel: error = %s", t.getMessage ());
        }
        return backupList;
    }

    /**
     * Every pair is followed by " -;- ", so the text ends with the separator. String.split drops
     * the trailing empty piece, which lets parseList read the pairs back unchanged. A null list
     * ends in the catch and yields an empty string.
     */
    public static String serializeList(ArrayList<BackupLiveModel> backupList) {
        StringBuilder result = new StringBuilder ();

        try {
            for (BackupLiveModel backup : backupList) {
                result.append (backup.getUrl ()).append (" -- ").append (backup.getAgent ()).append (" -;- ");
            }
        } catch (Throwable t) {
            a.a ("demo_test: convertToArrayListModel: error = %s", t.getMessage ());
        }

        return result.toString ();
    }

    public String getAgent() {
        return agent;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof BackupLiveModel)) {
            return false;
        }
        BackupLiveModel that = (BackupLiveModel) obj;
        if (!this.url.equals (that.url) || !this.agent.equals (that.agent))
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        hash += (url != null ? url.hashCode () : super.hashCode ());
        hash += (agent != null ? agent.hashCode () : super.hashCode ());
        return hash;
    }
}
