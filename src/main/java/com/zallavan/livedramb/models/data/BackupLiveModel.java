/*
 * Holds one backup stream, a url plus an agent, and converts a list of them to and from flat text.
 * Each url and agent pair is joined by " -- ", and entries are joined by " -;- ". LiveModel keeps
 * that text in its backup field, and its prepareUrls parses it, rewrites each url and serializes
 * it back.
 */
package com.zallavan.livedramb.models.data;

import java.util.ArrayList;

import timber.log.Timber;

public class BackupLiveModel {
    private String url;
    private String agent;

    public BackupLiveModel(String url, String agent) {
        this.url = url;
        this.agent = agent;
    }

    public static ArrayList<BackupLiveModel> parseList(String stringBackups) {
        ArrayList<BackupLiveModel> list = new ArrayList<>();

        try {
            // Example: "u1 -- a1 -;- u2 -- a2 -;- " splits into two entries, because String.split
            // drops the trailing empty piece left by serializeList.
            String[] backups = stringBackups.split(" -;- ");

            for (String backup : backups) {
                String[] urlAgent = backup.split(" -- ");
                // An entry without " -- " throws here, and the catch keeps the entries parsed so
                // far. An empty input therefore gives an empty list.
                list.add(new BackupLiveModel(urlAgent[0], urlAgent[1]));

                Timber.d("nora_test: BackupLiveModel: url = %s, agent = %s", urlAgent[0], urlAgent[1]);
            }
        } catch (Throwable throwable) {
            Timber.d("nora_test: BackupLiveModel: error = %s", throwable.getMessage());
        }

        return list;
    }

    public static String serializeList(ArrayList<BackupLiveModel> list) {
        StringBuilder backups = new StringBuilder();

        try {
            for (BackupLiveModel backup : list) {
                // Every entry, the last one included, is followed by " -;- ". parseList tolerates
                // that trailing separator.
                backups.append(backup.getUrl())
                        .append(" -- ")
                        .append(backup.getAgent())
                        .append(" -;- ");
            }
        } catch (Throwable throwable) {
            Timber.d("nora_test: convertToArrayListModel: error = %s", throwable.getMessage());
        }

        return backups.toString();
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
    public boolean equals(Object compare) {
        if (this == compare) {
            return true;
        }

        if (!(compare instanceof BackupLiveModel)) {
            return false;
        }

        BackupLiveModel user = (BackupLiveModel) compare;

        // Only url and agent take part in equality.
        return url.equals(user.url) &&
                agent.equals(user.agent);
    }

    @Override
    public int hashCode() {
        // Adds the url and agent hashes, the same two fields equals compares.
        int hash = url == null ? super.hashCode() : url.hashCode();

        hash += agent == null ? super.hashCode() : agent.hashCode();

        return hash;
    }
}
