/*
 * Parses content XML into entries and turns each one into a ContentInfo. Entries that fail to
 * build, are invalid, are rejected by their filter key, or are type 2 with an empty client
 * parameter are skipped. Each remaining entry is sorted by its existing DB record and the version
 * in its client content ID: new, changed, or an unchanged duplicate. New and changed contents are
 * saved, and unchanged duplicates only get their extraction date refreshed. Trigger processing
 * reads contents before deleting them so their trigger names can be removed from the registry.
 */
package jp.pp.android.tccm.content;

import android.content.Context;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.pp.android.push.PastActionFilter;
import jp.pp.android.push.PastActionRecord;
import jp.pp.android.tccm.data.ProfileRepository;
import jp.pp.android.tccm.content.model.ContentInfo;
import jp.pp.android.tccm.content.model.ContentInfo2;
import jp.pp.android.tccm.content.xml.ContentBuilder;
import jp.pp.android.tccm.content.xml.ContentEntry;
import jp.pp.android.tccm.content.xml.XmlContentParser;
import jp.pp.android.tccm.content2.ContentFacade;
import jp.pp.android.tccm.content2.ContentStore;
import jp.pp.android.tccm.profile.ContentFilterProfile;
import jp.pp.android.tccm.profile.ProfileNode;
import jp.pp.android.tccm.util.ContentHttpUtil;
import jp.pp.android.tccm.util.ContentNameBuilder;
import jp.pp.android.tccm.util.DateRange;
import jp.pp.android.tccm.trigger.TriggerRegistry;
import jp.pp.android.tccm.logging.Log;

public class ContentUtil {
	/**
	 * コンテント情報をパースし、コンテントDBにインサートする
	 */
	public static List<ContentInfo> parseAndSaveContents(Context context,
			byte[] xmlData, String appKey, String contentDomain,
			String pushContentIDPrefix,
			final ContentHttpUtil.Callback pCallback, List<String> extractedContentIds) {

		// A null context or payload yields null, unlike an empty parse, which yields an empty
		// list, so callers can tell the two apart.
		if (context == null || xmlData == null)
			return null;

		// 抽出したコンテント一覧
		List<ContentEntry> contentEntryList = null;
		ByteArrayInputStream isFromByte = new ByteArrayInputStream(xmlData);
		// XMLコンテントデータの解析のためのエンジンを準備する。
		XmlContentParser engine = new XmlContentParser(isFromByte,
				pushContentIDPrefix);
		contentEntryList = engine.parse();
		if (contentEntryList == null)
			return null;
		if (contentEntryList.size() == 0)
			return new ArrayList<ContentInfo>();
		if (pCallback != null) {
			// The callback receives the raw entry count before any skipping, so it can exceed the
			// size of the returned list.
			pCallback.contentCount = contentEntryList.size();
		}

		// 追加したコンテント一覧

		ArrayList<ContentInfo> addedContents = new ArrayList<ContentInfo>();
		// 更新したコンテント一覧
		ArrayList<ContentInfo> updatedContents = new ArrayList<ContentInfo>();

		// One timestamp is shared by every content built in this call and by the extraction-date
		// update below.
		String extractionDate = DateRange.formatNow();
		// 重複するコンテント一覧
		ArrayList<String> overlapContentIdList = new ArrayList<String>();
		// 受信したコンテント一覧のループ
		for (ContentEntry contentEntry : contentEntryList) {
			// 重複するとContentDetailが存在するので取得
			ContentInfo contentOverlap = ContentFacade.getContentDetail(
					context, appKey, contentEntry.contentId);

			// ContentEntryを元にContentInfoを作成する
			ContentInfo newContent = ContentBuilder.build(
					contentEntry.clientParameter, appKey, contentDomain,
					pushContentIDPrefix, extractionDate);
			
			Log.d("newContent:"+(newContent!=null?newContent.filterKey:null));
			
			// 作成に失敗したり、無効だった場合はスキップ
			if (newContent == null || newContent.isInvalid()) {
				continue;
			}
			// filterKeyでフィルタされた場合はスキップ
			if (isContentFiltered(context, newContent.filterKey, pushContentIDPrefix)) {
				Log.d("Content " + newContent.contentId + " is filtered");
				continue;
			}
			// タイプ2のコンテントはclient_parameterが空ならスキップ
			if (newContent.type == 2) {
				if (newContent.clientParameter == null
						|| newContent.clientParameter.equals("")) {
					Log.d("Can't upload a Content because client_parameter is null or \"\".");
					continue;
				}
			}

			
			if (contentOverlap == null) {
				// コンテントは新しい
				addedContents.add(newContent);
			} else {
				
				boolean isModified = true;
				String oldClientContentId = contentOverlap.clientContentId;
				String newClientContentId = newContent.clientContentId;
				Log.d("oldClientContentId:"+oldClientContentId+" newClientContentId:"+newClientContentId+" contentOverlap.triggerScore:"+contentOverlap.triggerScore);
				// If either ID is null or lacks a slash, the content counts as modified and is
				// re-saved.
				if(oldClientContentId!=null&&newClientContentId!=null){
					int slindex1 = oldClientContentId.indexOf("/");
					int slindex2 = newClientContentId.indexOf("/");
					if(slindex1!=-1 && slindex2!=-1){
						// Only the text after the first slash is compared, e.g. "abc/2" against
						// "abc/3" gives "2" and "3", so it is modified; "x/1/a" against "y/1/a"
						// gives "1/a" twice, so it is unchanged.
						String oldVersion = oldClientContentId.substring(slindex1+1);
						String newVersion = newClientContentId.substring(slindex2+1);
						Log.d("ContentUtil#parseAndsaveContentList oldVersion:"+oldVersion+" newVersion:"+newVersion);
						if(oldVersion.equals(newVersion)){
							isModified =false;
						}
					}
				}
				if(isModified){
					Log.d("重複コンテンツ「再登録」:"+contentOverlap.contentId);
					// 重複しているので、トリガースコアを引き継ぐ
					newContent.triggerScore = contentOverlap.triggerScore;
					// The old record's status list is passed first; values flow from it into the
					// new content's list.
					copyMatchedFields(contentOverlap.statusList, newContent.statusList );
					updatedContents.add(newContent);
					
				} else {
					Log.d("重複コンテンツ:コンテンツ抽出時間のみ更新" + contentOverlap.contentId);
					// 重複
					overlapContentIdList.add(newContent.contentId);
				}
			}

		}
		// 追加したコンテントをDBに追加
		for (ContentInfo info : addedContents) {
			// New contents are saved with false and changed ones with true, so an existing record
			// is overwritten only for the updated list.
			ContentFacade.saveContent(context, info, false);
		}
		// 更新したコンテントをDBに追加
		for (ContentInfo info : updatedContents) {
			ContentFacade.saveContent(context, info, true);
		}

		// 重複コンテントの抽出時間を更新
		ContentFacade.updateExtractionDate(context, appKey,
				overlapContentIdList, extractionDate);

		// Only unchanged duplicate IDs are appended to the caller's list; added and updated
		// contents are returned instead.
		extractedContentIds.addAll(overlapContentIdList);
		ArrayList<ContentInfo> resultList = new ArrayList<ContentInfo>(addedContents);
		resultList.addAll(updatedContents);
		return resultList;
	}
	
	/**
	 * For each entry in the new list that is a priority entry, copies priority, action count,
	 * recommend flag and tag from every old entry with the same pcId. If several old entries
	 * match, the last one wins; non-priority entries keep their new values.
	 */
	private static void copyMatchedFields(List<ContentInfo2> original, List<ContentInfo2> source){
		if(original==null||source==null)return;
		for(ContentInfo2 si:source){
			if(si.isPriority()){
				for(ContentInfo2 di:original){
					if(si.pcId.equals(di.pcId)){
						// 新コンテントが優先コンテントの場合、同じpcIdの旧コンテントの値を新コンテントにコピー
						Log.d("コンテントをマージ");
						si.priority      = di.priority    ;
						si.actionCount   = di.actionCount ;
						si.recommendFlag = di.recommendFlag;
						si.tag = di.tag;
					}
				}
			}
		}
	}
	
	/**
	 * Returns true to drop the content. Content is kept for an empty filter key, or when the
	 * filter profile has no PastAction node. It is dropped when the filter profile or local
	 * profile cannot be loaded, or when PastActionFilter rejects the records built from the
	 * PastAction node.
	 */
	private static boolean isContentFiltered(Context context,String filterKey,String contentDomain){

		Log.d("ContentUtil#isContentFilted");
		ProfileRepository.loadProfile(context);
		
		boolean isFilted = false;	
		// filterKeyが空ならフィルタしない
		if(TextUtils.isEmpty(filterKey)) {
			return isFilted;
		}
		ContentFilterProfile cfProfile = ContentFilterProfile.fromContent(context, filterKey);
		if(cfProfile == null) {
			Log.d("cfProfile is null");
			Log.e(ContentUtil.class.getName(),"can not create profile from content.filter.",null,null,context);
			isFilted = true;
		}else{
			ProfileNode localProfile = ProfileRepository.loadProfile(context);
			if(localProfile==null)isFilted = true;
			else{
				HashMap<String,Set<String>> cfPastActionHash = null;
				// ルートノードがある場合のみPastActionを取得
				ProfileNode rc = cfProfile.getRootNode();
				if(rc != null){
					// PastActionノードの子ノード毎の値の取得
					ProfileNode pastAction = rc.findNode("/PastAction");
					if(pastAction != null){
						cfPastActionHash = new HashMap<String,Set<String>>();
						List<ProfileNode> children = pastAction.getChildren();
						// Each child of the PastAction node maps its name to the set of its
						// values; children with no values are left out.
						for(ProfileNode childNode:children){
							ArrayList<String> values = pastAction.getValues("/"+childNode.getName());
							if(values!=null)cfPastActionHash.put(childNode.getName(), new HashSet<String>(values));
						}
					}
				}
				Log.d("cfPastActionHash:"+cfPastActionHash);
				if(cfPastActionHash != null){
					// コンテントのPAからレコードを作成し、PastActionFilterで判定する
					ArrayList<PastActionRecord> pastRecords = new ArrayList<PastActionRecord>();
					Iterator iter2 = cfPastActionHash.entrySet().iterator();
					while(iter2.hasNext()){
						Map.Entry<String,Set<String>> entry = (Map.Entry<String,Set<String>>)iter2.next();
						String contentId = entry.getKey(); 
						Set<String> cfPastActionValues = entry.getValue();
						// Only one value per child is used: the first in the set's iteration
						// order, whose order HashSet does not define when there are several.
						if(cfPastActionValues==null || cfPastActionValues.size()==0)continue;
						String[] cfPastActions = cfPastActionValues.toArray(new String[cfPastActionValues.size()]);
						String[] cfPastActionValue = cfPastActions[0].split(",");
						// A value must split into exactly three comma-separated parts, e.g.
						// "5,1,0" gives display 5, click 1, action 0; any other shape is ignored.
						if(cfPastActionValue!=null&&cfPastActionValue.length==3){
							PastActionRecord record = new PastActionRecord();
							record.contentId = contentDomain+contentId;
							// A part that is not an integer counts as 0, e.g. "5,x,2" gives
							// display 5, click 0, action 2.
							int display=0;
							try{
								display = Integer.parseInt(cfPastActionValue[0]);
							}catch(NumberFormatException e){
								
							}
							int click=0;
							try{
								click = Integer.parseInt(cfPastActionValue[1]);
							}catch(NumberFormatException e){
								
							}
							int action=0;
							try{
								action = Integer.parseInt(cfPastActionValue[2]);
							}catch(NumberFormatException e){
								
							}
							record.displayCount = display;
							record.clickCount = click;
							record.actionCount = action;
							Log.d("pa contentId:"+record.contentId+" disp:"+display+" click:"+click+" action:"+action);
							pastRecords.add(record);
						}
					}
					// This is reached even when no record was built, in which case the filter
					// decides on an empty list.
					if(!PastActionFilter.isAllowed(context, pastRecords)){
						isFilted = true;
						Log.d("isContentFilted by pastaction.");
					}
				}
			}
		}
		
		return isFilted;
	}
	
	public static boolean processTriggers(Context context, String appKey, ArrayList<String> triggerContentIds){
		// A null or empty ID list returns false without touching the DB.
		if(triggerContentIds == null || triggerContentIds.isEmpty())return false;

		// triggerContentIdでDBからコンテントを取得
		ArrayList<ContentInfo2> deletedContents = ContentStore.findTriggerContents(context,triggerContentIds,0);

		// Contents are read before deleting so their names can still be built. Returns true
		// whenever the delete succeeds, even if no trigger is removed.
		if( ContentFacade.deleteContentsByIds(context, appKey, triggerContentIds, 0) ) {
			ArrayList<String> TriggerList = new ArrayList<String>();
			if (deletedContents == null)
				Log.d("ContentUtil", "", "TriggerEngine is Null ! ", context);
			else {
				for (ContentInfo2 contentInfo2 : deletedContents) {
					String t = ContentNameBuilder.build(ContentNameBuilder.DEFAULT_TYPE, contentInfo2);
					// Contents whose name cannot be built are left out, so their triggers stay
					// registered.
					if(t!=null)TriggerList.add(t);
				}
				TriggerRegistry.getInstance(context).removeTriggers(TriggerList);
			}
			return true;
		}
		// A failed delete returns false and leaves the registry untouched.
		return false;
	}
}
