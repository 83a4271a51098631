/*
 * Fetches a match's text commentary as JSON in the background and turns it into a Translation made
 * of TranslationItem entries. downloadTranslation builds the request URL and starts a
 * TranslationAsyncTask. The task reads from the network or from the cache kept by OlympicPrefs, in
 * the order set by the two cache flags, and sends the JSON through parse. The one shared instance
 * keeps the current task in translationAsyncTask, so repeat requests are suppressed and stale
 * results are dropped. The result, which may be null, goes to delegate on the UI thread.
 */
package DataModel;

import android.content.Context;
import android.os.AsyncTask;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TranslationParser {

    public interface TranslationParserDelegate {
        void translationDownloaded(Translation translation);
    }

    // private members
    private static TranslationParser instance;

    /**
     * Task currently downloading, or null when idle; it marks the request in flight and decides
     * which task's result reaches the delegate.
     */
    private TranslationAsyncTask translationAsyncTask;
    private Context context;

    // public members
    public TranslationParserDelegate delegate;


    private TranslationParser() {
    }

    private TranslationParser(Context a_context) {
        context = a_context;
    }

    public static TranslationParser getInstance(Context a_context) {
        if (instance == null) {
            instance = new TranslationParser(a_context);
        }
        return instance;
    }

    /**
     * A null trans_id does nothing. If the running task has the same URL, compared
     * case-insensitively, the call is dropped. A different URL starts a new task and replaces the
     * reference, so the older task keeps running but its result is discarded in onPostExecute.
     */
    public void downloadTranslation(String trans_id, boolean preferCache, boolean ignoreCache) {
        if (trans_id != null) {
            String url = "http://api.sports-feed.example/v2/stat/match/" + trans_id + "?need_text=1";
            if (translationAsyncTask == null || !url.equalsIgnoreCase(translationAsyncTask.downloadingInfo.url)) {
                DownloadingInfo info = new DownloadingInfo();
                info.url = url;
                info.preferCache = preferCache;
                info.ignoreCache = ignoreCache;
                translationAsyncTask = new TranslationAsyncTask();
                translationAsyncTask.downloadingInfo = info;
                translationAsyncTask.execute(info);
            }
        }
    }

    /**
     * Matches a leading "minute:number. " prefix; for "45:30. Goal" group 1 is 45 and group 3 is
     * "Goal", and group 2 is not used. DOTALL lets group 3 run across line breaks.
     */
    private static final Pattern pattern = Pattern.compile("(^\\d{1,3}):(\\d{1,2})\\.\\s(.*)", Pattern.DOTALL);
    /**
     * Returns null when the JSON, its "data" object or the "data.text" array is missing, or when
     * any exception is thrown midway, which discards items already parsed; array entries that are
     * not objects are skipped.
     */
    private Translation parse(JSONObject downloadedJson) {
        Translation translation = null;
        try {
            if (downloadedJson != null) {
                JSONObject data = downloadedJson.optJSONObject("data");
                if (data != null) {
                    JSONArray texts = data.optJSONArray("text");
                    if (texts != null) {
                        translation = new Translation();
                        for (int i = 0; i < texts.length(); i++) {
                            TranslationItem translationItem = new TranslationItem();
                            JSONObject text = texts.optJSONObject(i);
                            if (text != null) {
                                String textItem = text.optString("text");
                                if (textItem != null) {
                                    // Removes both <br> and <br/> so line-break tags don't end up
                                    // in the item text.
                                    textItem = textItem.replaceAll("<br/?>", "");
                                    Matcher m = pattern.matcher(textItem);
                                    if (m.find()) {
                                        String res = m.toMatchResult().group(1);        // время
                                        translationItem.minute = Integer.parseInt(res);
                                        translationItem.text = m.toMatchResult().group(3);
                                    } else {
                                        translationItem.text = textItem;
                                    }
                                    // A missing importance field reads as 0.
                                    translationItem.importans = text.optInt("importance", 0);
                                    translation.translationItems.add(translationItem);
                                }
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            return null;
        }
        return translation;
    }

    private class TranslationAsyncTask extends AsyncTask<DownloadingInfo, DownloadingInfo, Translation> {

        public DownloadingInfo downloadingInfo;

        /**
         * Blocking network fetch, so it is only called from doInBackground, off the UI thread.
         */
        private Translation startSyncDownloading(DownloadingInfo info) {
            JSONDownloader jsonDownloader = new JSONDownloader(context);
            JSONObject transJson = jsonDownloader.syncDownloadAndParseJsonObject(info.url, true);
            return parse(transJson);
        }

        /**
         * Cached text that isn't valid JSON gives null, so doInBackground can fall back to the
         * other source.
         */
        private Translation getFromCacheSync(DownloadingInfo info) {
            Translation translation = null;
            String content = OlympicPrefs.getInstance(context).getCacheContentforURL(info.url);
            if (content != null) {
                JSONObject transJson;
                try {
                    transJson = new JSONObject(content);
                } catch (JSONException e) {
                    return translation;
                }
                translation = parse(transJson);
            }
            return translation;
        }

        /**
         * With preferCache the cache is tried first and the network second. Otherwise the network
         * goes first and the cache is tried only when that fails and ignoreCache is false; so
         * ignoreCache matters only when preferCache is false.
         */
        @Override
        protected Translation doInBackground(DownloadingInfo... params) {
            Translation translation = null;
            downloadingInfo = params[0];
            if (downloadingInfo != null && downloadingInfo.url != null) {
                if (downloadingInfo.preferCache) {
                    translation = getFromCacheSync(downloadingInfo);
                    if (translation == null) {
                        translation = startSyncDownloading(downloadingInfo);
                    }
                } else {
                    translation = startSyncDownloading(downloadingInfo);
                    if (translation == null) {
                        if (downloadingInfo.ignoreCache) {
                            translation = null;
                        } else {
                            translation = getFromCacheSync(downloadingInfo);
                        }
                    }
                }
            }
            return translation;
        }

        /**
         * Runs on the UI thread; only the current task clears the reference and notifies, and a
         * null result reaches the delegate when every source failed.
         */
        @Override
        protected void onPostExecute(Translation translation) {
            super.onPostExecute(translation);
            if (translationAsyncTask == this) {
                translationAsyncTask = null;
                if (delegate != null) {
                    delegate.translationDownloaded(translation);
                }
            }
        }
    }
}
