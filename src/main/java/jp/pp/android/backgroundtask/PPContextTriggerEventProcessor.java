/*
 * Handles batches of fired context triggers from TriggerRegistry. Each trigger id is decoded by
 * prefix: "CT_" for content triggers, "AT_" for action triggers and "CA_" for catch records; other
 * ids are ignored. If the "push_config" preset is absent or "1", it updates action trigger state
 * and notifies per action, updates content trigger scores, and then for each campaign finds stored
 * action-trigger rows that fit the enter or exit direction. It loads the matching contents, logs
 * one event per content per receiver, and sends them to every receiver registered for that
 * campaign. Catch records are saved only for enter events.
 */
package jp.pp.android.backgroundtask;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.pp.android.tccm.data.ContentTriggerStore;
import jp.pp.android.tccm.common.PreferenceHelper;
import jp.pp.android.tccm.content2.ContentFacade;
import jp.pp.android.tccm.content2.ContentStore;
import jp.pp.android.tccm.content.dao.ActionTriggerDao;
import jp.pp.android.tccm.content.db.ContentDbHelper;
import jp.pp.android.tccm.content.model.ContentInfo;
import jp.pp.android.tccm.content.model.ContentInfo2;
import jp.pp.android.tccm.logging.EventLogger;
import jp.pp.android.tccm.logging.Log;
import jp.pp.android.tccm.util.AppInfo;
import jp.pp.android.tccm.util.MessageSender;
import jp.pp.android.tccm.trigger.ContextTrigger;
import jp.pp.android.tccm.trigger.TriggerRegistry;

/**
 * コンテキストトリガーの処理を行うクラスです。
 */
public final class PPContextTriggerEventProcessor implements TriggerRegistry.TriggerListener {
    /** アプリケーションコンテキスト */
    private final Context context;

    /**
     * コンストラクタです。
     *
     * @param context アプリケーションコンテキスト
     */
    public PPContextTriggerEventProcessor(Context context) {
        this.context = context;
    }

    /* コンテキストトリガーの処理を実行します。 */
    @Override
    public void triggerEvent(List<ContextTrigger> triggers, boolean isInput) {
        Log.d("PPContextTriggerEventProcessor#triggerEvent:triggerIdList"
                        + triggers + " inFlag:" + isInput);
        ArrayList<ContentInfo2> contentInfos = new ArrayList<>();
        // Groups decoded content triggers by campaign id so each campaign's receivers are found
        // and notified once.
        Map<String, ArrayList<ContentInfo2>> contentInfosByCampaign = new HashMap<>();
        ArrayList<ContentInfo2> catchInfos = new ArrayList<>();
        Map<String, ArrayList<String>> actionLists = new HashMap<>();
        ArrayList<String> actionTriggerIds = new ArrayList<>();
        // Keyed by content id; a later trigger with the same content id replaces an earlier one,
        // and the map is used only for the exit activity check.
        Map<String, ContextTrigger> triggerMap = new HashMap<>();

        for (ContextTrigger trigger : triggers) {
            String id = trigger.getId();
            String[] ids;
            // For example "CT_c1@g1@p1" gives content c1, campaign g1 and pc id p1; any split
            // other than three parts is dropped.
            if (id.startsWith("CT_")) {
                id = id.substring(3);
                ids = id.split("@");
                if (ids.length == 3) {
                    ContentInfo2 contentInfo = new ContentInfo2();
                    contentInfo.contentId = ids[0];
                    contentInfo.campaignId = ids[1];
                    contentInfo.pcId = ids[2];
                    contentInfos.add(contentInfo);
                    triggerMap.put(contentInfo.contentId, trigger);
                    ArrayList<ContentInfo2> list = contentInfosByCampaign
                            .get(contentInfo.campaignId);
                    if (list == null) {
                        list = new ArrayList<>();
                        contentInfosByCampaign.put(contentInfo.campaignId, list);
                    }
                    list.add(contentInfo);
                }
            } else if (id.startsWith("AT_")) {
                // For example, "AT_a1,t1" gives action a1 and trigger t1. The full "a1,t1" goes
                // into actionTriggerIds even when the split does not give two parts.
                id = id.substring(3);
                actionTriggerIds.add(id);
                ids = id.split(",");
                if (ids.length == 2) {
                    String actionId = ids[0];
                    String trigId = ids[1];
                    ArrayList<String> list = actionLists.get(actionId);
                    if (list == null) {
                        list = new ArrayList<>();
                        actionLists.put(actionId, list);
                    }
                    list.add(trigId);
                }
            } else if (id.startsWith("CA_")) {
                id = id.substring(3);
                ids = id.split("@");
                // For example "CA_c1@g1@p1@t" gives a catch record with tag t; any split other
                // than four parts is dropped.
                if (ids.length == 4) {
                    ContentInfo2 info = new ContentInfo2();
                    info.contentId = ids[0];
                    info.campaignId = ids[1];
                    info.pcId = ids[2];
                    info.tag = ids[3];
                    catchInfos.add(info);
                }
            }
        }

        String config = PreferenceHelper.getString(
                context, "preset",
                "push_config");
        // A missing setting counts as enabled; any value other than "1" ends processing after
        // decoding.
        if ((config == null) || "1".equals(config)) {
            // Receives every "AT_" id, including ones that did not split into an action and
            // trigger pair.
            ContentStore.updateActionTriggers(context, actionTriggerIds, isInput);
            // アクショントリガー受信
            for (Map.Entry<String, ArrayList<String>> entry : actionLists
                    .entrySet()) {
                String actionId = entry.getKey();
                // Called once per distinct action id, followed by one sendActionTrigger call with
                // all trigger ids for that action.
                ContentTriggerStore.getInstance(context).update(actionId);
                ArrayList<String> actionTrigIds = entry.getValue();
                MessageSender.sendActionTrigger(context, actionTrigIds, actionId,
                        isInput);
            }
            // コンテンツトリガー受信
            ContentFacade.updateTriggerScore(context, contentInfos,
                    isInput);

            // Campaign work below runs only when at least one "CT_" id decoded into three parts.
            if (contentInfosByCampaign.size() > 0) {
                for (Map.Entry<String, ArrayList<ContentInfo2>> entry : contentInfosByCampaign
                        .entrySet()) {
                    String groupId = entry.getKey();
                    ArrayList<ContentInfo2> campaignInfos = entry
                            .getValue();
                    // A readable database is fetched for each campaign and shared by the lookups
                    // for that campaign's content triggers.
                    final SQLiteDatabase db = ContentDbHelper.getInstance(
                            context).getReadableDatabase();
                    ArrayList<ContentInfo2> catchCis = new ArrayList<>();
                    for (ContentInfo2 campaignInfo : campaignInfos) {
                        ArrayList<ContentInfo2> ciList = new ActionTriggerDao(
                                db).find(campaignInfo.campaignId,
                                campaignInfo.contentId);
                        for (ContentInfo2 cInfo : ciList) {
                            // Only rows whose pc id equals the trigger's pc id are considered.
                            if (cInfo.pcId.equals(campaignInfo.pcId)) {
                                Log.d("ContentTrigger same innerId.");
                                // On enter, a row qualifies when it has neither type 8 nor 9, or
                                // when typeCodes.indexOf finds "8"; a row carrying only 9 is
                                // skipped.
                                if (isInput && (!cInfo.hasTypeEightOrNine() || cInfo.typeCodes
                                        .indexOf(String.valueOf(8)) != -1)) {
                                    Log.d("ContentTrigger same innerId in.");
                                    catchCis.add(cInfo);
                                } else if (!isInput && cInfo.hasTypeEightOrNine() && cInfo.typeCodes
                                        .indexOf(String.valueOf(9)) != -1) {
                                    Log.d("ContentTrigger same innerId out.");
                                    ContextTrigger trigger = triggerMap
                                            .get(cInfo.contentId);
                                    if ((trigger != null)
                                            && (trigger.isActive())) {
                                        catchCis.add(cInfo);
                                    }
                                }
                            }
                        }
                    }
                    ArrayList<ContentInfo> contents = ContentFacade
                            .getContentsByKeys(context, catchCis);
                    // A null or empty content list means nothing is logged or sent for this
                    // campaign.
                    if ((contents != null) && (contents.size() != 0)) {
                        Set<String> recvIds = ContentTriggerStore.getInstance(
                                context).getReceiverIds(groupId);
                        // Enter events are logged as "TRIGGER" and exit events as "TRIGGER_OUT".
                        String type = "TRIGGER";
                        if (!isInput) {
                            type = "TRIGGER_OUT";
                        }
                        for (ContentInfo content : contents) {
                            for (String recvId : recvIds) {
                                // One log per content per receiver; for example 2 contents and 3
                                // receivers give 6 log calls.
                                EventLogger.log(type, content.contentId, recvId, groupId, context, null, 0);
                            }
                        }
                        // Enter sends full content objects, while exit sends only the content ids
                        // to each receiver.
                        if (isInput) {
                            for (String recvId : recvIds) {
                                MessageSender.sendContents(context, contents, recvId);
                            }
                        } else {
                            ArrayList<String> contentIds = new ArrayList<>();
                            for (ContentInfo content : contents) {
                                contentIds.add(content.contentId);
                            }
                            for (String recvId : recvIds) {
                                MessageSender.sendContentIds(context, contentIds, recvId);
                            }
                        }
                    }
                }
            }
            if (isInput) {
                // One Calendar is taken before the loop, so every catch record in this batch gets
                // the same timestamp.
                Calendar cal = Calendar.getInstance();
                for (ContentInfo2 info : catchInfos) {
                    String contentId = info.contentId;
                    String tag = info.tag;
                    String pcId = info.pcId;
                    String campaignId = info.campaignId;
                    AppInfo.record(context, campaignId, contentId, pcId, tag, cal);
                }
            }
        }
    }
}
