/*
 * Reads and writes rows of the "content_status" table, and the matching rows of
 * "context_catching_status", through the database held by ContentDbHelper. Each public method puts
 * its database work in an anonymous DbTask. Its doTask builds SQL with "?" placeholders, binds the
 * caller's values, runs it on the readable or writable database and returns a list, a model object
 * or a Boolean, which the caller casts from the value execute hands back. Every Boolean-returning
 * method treats a null result as false. Both delete paths also call cancelNotification so that a
 * removed content's posted notification goes away.
 */
package jp.pp.android.tccm.content2;

import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.pp.android.push.PastActionFilter;
import jp.pp.android.push.PastActionRecord;
import jp.pp.android.tccm.content.dao.ActionTriggerDao;
import jp.pp.android.tccm.content.dao.ContentDao;
import jp.pp.android.tccm.content.db.ContentDbHelper;
import jp.pp.android.tccm.content.model.ContentCounts;
import jp.pp.android.tccm.content.model.ContentInfo;
import jp.pp.android.tccm.content.model.ContentInfo2;
import jp.pp.android.tccm.content.model.StringPair;
import jp.pp.android.tccm.logging.Log;
import jp.pp.android.tccm.util.AppInfo;
import jp.pp.android.tccm.util.DateRange;

/**
 * Holds only static methods and no fields, so no state carries over between calls; each task
 * fetches the database from ContentDbHelper.getInstance(context) again.
 */
public class ContentFacade
{

	/**
	 * Returns the content id, pc id and integer recation flag of each content_status row whose
	 * _end_date is less than comparisonDate, using SQL "<" against the bound value.
	 */
	public static ArrayList<ContentInfo> getExpiredContents(final Context context, final String comparisonDate)
	{
	    ArrayList<ContentInfo> contents = (ArrayList<ContentInfo>) new DbTask() {
			@Override
			public final Object doTask() throws Exception
			{
				ArrayList<ContentInfo> contents = new ArrayList<ContentInfo>();
		        Cursor cursor = null;

				// The WHERE text has a single placeholder, which the one-element selectionArgs
				// fills.
				StringBuilder where = new StringBuilder();
				where.append("_end_date").append(" < ?");

		        try
		        {
		        	final SQLiteDatabase db = ContentDbHelper.getInstance(context).getReadableDatabase();
	            	final String[] columns = new String[] {
	            		"_content_id", "_pc_id", "_content_recation_flag"
	            	};
	            	final String selection = where.toString();
	            	final StringBuilder table = new StringBuilder();
	            	final String tableName = "content_status";
	            	table.append("SELECT ");
	                // Joins the column names with commas and leaves no trailing comma, so for
	                // these three columns the loop yields
	                // "_content_id,_pc_id,_content_recation_flag".
	                for (int count = 0; columns.length > count; count++) {
	                	table.append(columns[count]);
	                	if (columns.length != count + 1) {
	                		table.append(",");
	                	}
	                }
	                table.append(" FROM ").append(tableName);
	                // The selection is the fixed "_end_date < ?" built above, so it is never empty
	                // here and the WHERE clause is always appended.
	                if (!TextUtils.isEmpty(selection)) {
	                    table.append(" WHERE " + selection);
	                }
	                table.append(";");
	                final StringBuilder query = table;

	                String[] selectionArgs = new String[] {
	                		comparisonDate
	                };
	                cursor = CursorUtil.query(db, query, selectionArgs);
	                final int items = cursor.getCount();
	                // Rows are read by count after moveToFirst, with one moveToNext per row, so
	                // exactly getCount() rows are read; no match leaves the list empty rather than
	                // null.
	                if (items > 0)
	                {
	                	if(cursor.moveToFirst()) {
		                	for (int i = 0; i < items; i++) {
		                		ContentInfo content = new ContentInfo();
		                		content.contentId = cursor.getString(cursor.getColumnIndex("_content_id"));
		                		content.pcId = cursor.getString(cursor.getColumnIndex("_pc_id"));
		                		// This is the same integer flag that markContentRecated switches
		                		// from 0 to 1.
		                		content.recommendFlag = cursor.getInt(cursor.getColumnIndex("_content_recation_flag"));
		                		contents.add(content);
		                		cursor.moveToNext();
		                	}
	                	}
	                }
		        }
		        finally
		        {
	            	// The cursor stays null if the query itself threw, so it is closed only when
	            	// it was opened; the finally runs on the failing path too.
	            	if (cursor != null)
	            	{
	            		cursor.close();
	            	}
	            }
		        return contents;
			}
		}.execute();

		return contents;
	}

	/**
	 * Returns the _content_id values stored under pcId that are absent from contentIds, or null
	 * without querying when any argument is null. The SQL text and its bind arguments are built by
	 * the two private overloads below before the task runs.
	 */
	public static ArrayList<String> getContentIdsNotIn(final Context context, final String pcId, final List<String> contentIds) {
		if(context == null || pcId == null || contentIds == null) {
			return null;
		}

	    ArrayList<String> contentList = (ArrayList<String>) new DbTask() {
			@Override
			public final Object doTask() throws Exception
			{
				ArrayList<String> contents = new ArrayList<String>();
		        Cursor cursor = null;

				try
                {
                    SQLiteDatabase db = ContentDbHelper.getInstance(context).getReadableDatabase();
					// matchArgs holds pcId first and then the ids, the same order as the
					// placeholders in the query.
					cursor = db.rawQuery(query, matchArgs);
                    // The do/while reads rows only after moveToFirst succeeds, so an empty result
                    // returns an empty list.
                    if (cursor.moveToFirst())
                    {
                    	do
                    	{
                    		contents.add(cursor.getString(cursor.getColumnIndex("_content_id")));
                    	}
                    	while (cursor.moveToNext());
                    }
                }
                finally
                {
                    if (cursor != null)
                    {
                    	cursor.close();
                    }
                }

				return contents;
			}

			private String query;
			private String[] matchArgs;
			// Stores the query and arguments in the anonymous task's fields and returns the task,
			// so it can be chained straight into execute; doTask reads these fields, so set has to
			// run first.
			DbTask set(String query, String[] matchArgs)
			{
				this.query = query;
				this.matchArgs = matchArgs;
				return this;
			}
		}.set(getContentIdsNotIn(pcId, contentIds), getContentIdsNotInMatchArgs(pcId, contentIds)).execute();

		return contentList;
	}

	/**
	 * Emits one "?" per id inside the NOT IN list. For three ids, TextUtils.join gives "?,?,?",
	 * and the string is "... where _pc_id = ? and _content_id not in (?,?,?)".
	 */
	private static String getContentIdsNotIn(final String pcId, final List<String> contentIds) {
		final String[] placeHolders = new String[contentIds.size()];
		Arrays.fill(placeHolders, "?");

		return String.format(
				" select _content_id" +
				" from content_status" +
				" where _pc_id = ? " +
				" and _content_id not in (%s)"
				, TextUtils.join(",", placeHolders));
	}

	/**
	 * Copies the ids, so the caller's list is not changed, and puts pcId at index 0 because
	 * "_pc_id = ?" comes before the IN list. For pcId "P" and ids ["a","b"] the result is
	 * ["P","a","b"].
	 */
	private static String[] getContentIdsNotInMatchArgs(final String pcId, final List<String> contentIds) {
		List<String> matchArgs = new ArrayList<String>(contentIds);
		matchArgs.add(0, pcId);
		return matchArgs.toArray(new String[matchArgs.size()]);
	}

	/**
	 * Returns the display fields of each content that matches any (campaignId, contentId) pair,
	 * with campaignId bound to _pc_id. It returns null without querying when context or the list
	 * is null, or when the list is empty.
	 */
	public static ArrayList<ContentInfo> getContentsByKeys(final Context context,
			final ArrayList<ContentInfo2> paramPk)
	{
		if(context == null || paramPk == null || paramPk.size() == 0) {
			return null;
		}

		ArrayList<ContentInfo> contents = (ArrayList<ContentInfo>) new DbTask() {
			@Override
			public final Object doTask() throws Exception
			{
				StringBuilder selection = new StringBuilder();
				selection.append("SELECT ")
						.append("_content_id").append(", ")
						.append("_title").append(", ")
						.append("_display_text1").append(", ")
						.append("_display_text4").append(", ")
						.append("_ppath_list").append(", ")
						.append("_tag").append(", ")
						.append("_push_setting").append(", ")
						.append("_client_parameter ")
						.append(" FROM ").append("content_status")
						.append(" WHERE ");

				StringBuilder where = new StringBuilder();
				List<String> matchArgs = new ArrayList<String>();

				// Each pair adds "(_pc_id = ? AND _content_id = ? )", joined by " OR ", and pushes
				// its two values in the same order. Two pairs give "(..) OR (..)" with the
				// arguments [c1, k1, c2, k2].
				for (ContentInfo2 pair : paramPk) {
					if (0 < where.length()) {
						where.append(" OR ");
					}
					where.append("(")
					.append("_pc_id").append(" = ? AND ")
					.append("_content_id").append(" = ? )");
					// マッチ用引数を追加
					matchArgs.add(pair.campaignId);
					matchArgs.add(pair.contentId);
				}
				// GROUP BY _pc_id, _content_id folds several stored rows with the same key into
				// one result row. There is no ORDER BY, so the order of the results is up to
				// SQLite.
				final String query = selection.append(where.toString())
						.append(" GROUP BY ").append("_pc_id")
						.append(",").append("_content_id").toString();
				String[] selectionArgs = matchArgs.toArray(new String[matchArgs.size()]);

				ArrayList<ContentInfo> contentInfos = new ArrayList<ContentInfo>();
				Cursor cursor = null;
				try
				{
					SQLiteDatabase db = ContentDbHelper.getInstance(context).getReadableDatabase();
					cursor = db.rawQuery(query, selectionArgs);
					// No match returns an empty list, not null.
					if (cursor.moveToFirst()) {
						do {
							ContentInfo contentInfo = new ContentInfo();
							contentInfo.contentId = cursor.getString(cursor.getColumnIndex("_content_id"));
							contentInfo.title = cursor.getString(cursor.getColumnIndex("_title"));
							contentInfo.displayText1 = cursor.getString(cursor.getColumnIndex("_display_text1"));
							contentInfo.displayText4 = cursor.getString(cursor.getColumnIndex("_display_text4"));
							contentInfo.ppathList = cursor.getString(cursor.getColumnIndex("_ppath_list"));
							contentInfo.tag = cursor.getString(cursor.getColumnIndex("_tag"));
							contentInfo.pushSetting = cursor.getInt(cursor.getColumnIndex("_push_setting"));
							contentInfo.clientParameter = cursor.getString(cursor
									.getColumnIndex("_client_parameter"));
							contentInfos.add(contentInfo);
						} while (cursor.moveToNext());
					}
				}
				finally {
					if (cursor != null) {
						cursor.close();
					}
				}

				return contentInfos;
			}
		}.execute();

		return contents;
    }

	/**
	 * Collects the content, action and trigger counts in that order. Each DAO call is wrapped so
	 * that a failure logs which step failed and rethrows to the outer catch, which swallows the
	 * exception. A ContentCounts is therefore still returned, and counts read before the failure
	 * are kept.
	 */
	public final static ContentCounts getContentCounts(final Context context) {
		ContentCounts cs = (ContentCounts) new DbTask() {
			@Override
			public final Object doTask() throws Exception
			{
				int contentCount = 0;
				int actionCount = 0;
				int triggerCount = 0;
    			try
    			{
	    			final SQLiteDatabase db = ContentDbHelper.getInstance(context).getReadableDatabase();
					try {
						// Example: if countActions throws, contentCount keeps its value while
						// actionCount and triggerCount both stay 0, because countTriggers is never
						// reached.
						contentCount = new ContentDao(db).count();
					} catch (Exception e) {
						Log.e("getContentCashCount\u306e\u53d6\u5f97\u306b\u5931\u6557");
						throw e;
					}
		    		try {
		    			actionCount = new ActionTriggerDao(db).countActions();
					} catch (Exception e) {
						Log.e("getActionCount\u306e\u53d6\u5f97\u306b\u5931\u6557");
						throw e;
					}
					try {
						triggerCount = new ActionTriggerDao(db).countTriggers();
					} catch (Exception e) {
						Log.e("getTriggerCount\u306e\u53d6\u5f97\u306b\u5931\u6557");
						throw e;
					}
				} catch (Exception e) {
	    			// counts that could not be read stay 0
	    		}

				return new ContentCounts(contentCount, actionCount, triggerCount);
			}
		}.execute();
		return cs;
	}

	/**
	 * Looks up the action-trigger rows for the content first and returns null when there are none,
	 * even if a content row exists. When triggers exist but ContentDao finds no row, it returns a
	 * blank ContentInfo that carries only statusList.
	 */
	public static final ContentInfo getContentDetail(final Context context, final String campaignId,
			final String contentId) {
		ContentInfo content = (ContentInfo) new DbTask() {
			@Override
			public final Object doTask() throws Exception
			{
				try {
					SQLiteDatabase db = ContentDbHelper.getInstance(context)
							.getReadableDatabase();

					ActionTriggerDao dao = new ActionTriggerDao(db);
					// findByContent takes contentId before campaignId, the reverse of this
					// method's parameter order.
					List<ContentInfo2> pks = dao.findByContent(contentId, campaignId);
					ContentInfo contentInfo = null;
					if (!pks.isEmpty()) {
						ContentDao contentDao = new ContentDao(db);
						contentInfo = contentDao.find(contentId, campaignId);
						if (null != contentInfo) {
							contentInfo.statusList = pks;
						} else {
							contentInfo = new ContentInfo();
							contentInfo.statusList = pks;
						}
					}
					return contentInfo;

				} catch (Exception e) {
					// The exception is logged and then rethrown, so it leaves doTask instead of
					// being turned into a null result here.
					Log.e("ContentFacade", "Exception", null, e, context);
					throw e;
				}
			}
		}.execute();

		return content;
	}

	/**
	 * Takes contentId before context, unlike the other methods, and returns whatever
	 * ContentDao.findByContentId yields for that id across all pc ids.
	 */
	public static ContentInfo getContentById(final String contentId,
			final Context context)
	{
		ContentInfo contentInfoByContentId = (ContentInfo) new DbTask() {
			@Override
			public final Object doTask() throws Exception {
				try {
					SQLiteDatabase db = ContentDbHelper.getInstance(context).getReadableDatabase();
					ContentDao dao = new ContentDao(db);
					return dao.findByContentId(contentId);
				} catch (Exception e) {
					Log.e("Log", "Exception", null, e, context);
					throw e;
				}
			}
		}.execute();

		return contentInfoByContentId;
	}

	/**
	 * contentStatusテーブルのEXTRACTION_DATEを更新する
	 */
	public static void updateExtractionDate(final Context context, final String pcId,
			final List<String> contentIds, final String extractionDate)
	{
		// Does nothing when context, pcId or contentIds is null, or when contentIds is empty.
		if(context == null || pcId == null || contentIds == null || contentIds.size() == 0) {
			return;
		}

		// Placeholders and arguments are built before the task and captured as finals. Their order
		// (extractionDate, pcId, then the ids) matches "SET _extraction_date = ?", "_pc_id = ?"
		// and the IN list; two ids give four arguments.
		final String[] placeHolders = new String[contentIds.size()];
		Arrays.fill(placeHolders, "?");
		final List<String> args = new ArrayList<String>();
		args.add(extractionDate);
		args.add(pcId);
		args.addAll(contentIds);

		new DbTask() {
			@Override
			public final Object doTask() throws Exception {
				StringBuilder table = new StringBuilder();
				// _modified is written as an escaped literal of DateRange.now() instead of a bound
				// value, and it is taken when doTask runs.
				table.append("UPDATE ").append("content_status")
						.append(" SET ").append("_extraction_date").append(" = ? ")
						.append(", ").append("_modified").append(" = " + DatabaseUtils.sqlEscapeString(DateRange.now()))
						.append(" WHERE ").append("_pc_id").append(" = ? AND ")
						.append("_content_id").append(" IN (").append(TextUtils.join(",", placeHolders)).append(");");
				try {
					ContentDbHelper.getInstance(context)
							.getWritableDatabase()
							.execSQL(table.toString(), args.toArray(new String[args.size()]));
					// The true result is not read by this void method; failures are logged and
					// rethrown.
					return true;
				} catch (Exception e) {
					Log.e("CommonUtil", "Exception", null, e, context);
					throw e;
				}
			}
		}.execute();
	}

	/**
	 * Deletes, for each id, the content_status row and the context_catching_status row whose
	 * _processing_type is 0, both under paramUserId as _pc_id. It returns false only for a null or
	 * empty list, and true once the loop finishes, even if some ids failed.
	 */
	public static boolean deleteContentsByIds(final Context context, final String paramUserId,
			final ArrayList<String> paramContentIds, final int triggerId)
	{
        Boolean result = (Boolean) new DbTask() {
			@Override
			public final Object doTask() throws Exception {
				boolean result = false;

				if (paramContentIds != null && (!paramContentIds.isEmpty()))
				{
					String deleteContentRecord = new StringBuilder()
							.append("DELETE FROM ").append("content_status")
							.append(" WHERE ").append("_content_id")
							.append(" = ?").append(" AND ").append("_pc_id")
							.append(" = ?").append(";").toString();
					String deleteContextCatchingRecord = new StringBuilder()
							.append("DELETE FROM ").append("context_catching_status")
							.append(" WHERE ").append("_content_id")
							.append(" = ?").append(" AND ").append("_pc_id")
							.append(" = ?").append(" AND ").append("_processing_type")
							.append(" = ?").append(";").toString();

					SQLiteDatabase db = ContentDbHelper.getInstance(context).getWritableDatabase();
					// Both statements are compiled once and rebound on each pass, since every bind
					// position is overwritten before execute.
					SQLiteStatement deleteContentStmt = db.compileStatement(deleteContentRecord);
					SQLiteStatement deleteContextCatchingStmt = db.compileStatement(deleteContextCatchingRecord);

					for (String contentId : paramContentIds)
					{
						// Each id gets its own transaction, so its two deletes commit together. A
						// failure is logged and endTransaction runs without the success mark,
						// which rolls back that id only, and the loop goes on to the next id.
						db.beginTransaction();
						try {
							deleteContentStmt.bindString(1, contentId);
							deleteContentStmt.bindString(2, paramUserId);
							deleteContentStmt.execute();

							deleteContextCatchingStmt.bindString(1, contentId);
							deleteContextCatchingStmt.bindString(2, paramUserId);
							// The processing type is bound as a fixed 0 here, while
							// deleteContentStatus binds its triggerId argument instead.
							deleteContextCatchingStmt.bindLong(3, 0);
							deleteContextCatchingStmt.execute();

							db.setTransactionSuccessful();
						} catch (Exception e) {
							Log.e(ContentFacade.class.toString(),
									"Can not delete Content and ContextStatusUtil", AppInfo.getInfo(context), e, context);
						} finally {
							db.endTransaction();
						}

						// Runs outside the transaction, after endTransaction, so the notification
						// is cancelled even when that id's delete was rolled back.
						cancelNotification(context, contentId);
					}

					deleteContentStmt.close();
					deleteContextCatchingStmt.close();

					result = true;
				}

				return result;
			}
		}.execute();

        // A null from execute counts as false.
        return result != null && result == true;
	}

	/**
	 * Sets _trigger_score and _modified on every row that matches any given (campaignId,
	 * contentId) pair, in one UPDATE. It returns false without touching the database when context
	 * or the list is null, or when the list is empty.
	 */
	public static boolean updateTriggerScore(final Context context, final ArrayList<ContentInfo2> paramPk,
			final boolean triggerScore)
	{
		if (context == null || paramPk == null || paramPk.size() == 0) {
            return false;
        }

        final Boolean result = (Boolean) new DbTask() {
			@Override
			public final Object doTask() throws Exception {
		        Boolean result = true;

		        StringBuilder table = new StringBuilder();
		        List<Object> matchArgs = new ArrayList<Object>();

		        table.append("UPDATE ").append("content_status").append(" SET ")
		             .append("_trigger_score").append(" = ? ");
		        // Bind order follows the SQL: the score first, then the timestamp, then two values
		        // per pair.
		        matchArgs.add(Boolean.valueOf(triggerScore));

				table.append(", ").append("_modified").append(" = ? ");
				matchArgs.add(DateRange.now());

		        StringBuilder where = new StringBuilder();

		        for (ContentInfo2 pair : paramPk)
		        {
		            // The first pair opens with " WHERE " and later pairs with " OR ". Two pairs
		            // give " WHERE ( _pc_id = ? AND _content_id = ?)  OR  ( ... ) " with the
		            // arguments [score, now, c1, k1, c2, k2].
		            if (0 != where.length())
		            {
		                where.append(" OR ");
		            } else {
		                where.append(" WHERE ");
		            }
		            where.append(String.format(" ( %s = ? AND %s = ?) ",
		                "_pc_id", "_content_id"));
		            matchArgs.add(pair.campaignId);
		            matchArgs.add(pair.contentId);
		        }
		        table.append(where.toString());

		        try
		        {
		    		SQLiteDatabase db = ContentDbHelper.getInstance(context).getWritableDatabase();
		    		db.execSQL(table.toString(),
		                    matchArgs.toArray(new Object[matchArgs.size()]));

		        } catch (Exception e) {
		            // A failed update is reported as false instead of being thrown, and nothing is
		            // logged.
		            result = false;
		        }

		        return result;
			}
		}.execute();

		return result != null && result == true;

	}

	/**
	 * currentPk.value is bound as the content id and currentPk.key as the pc id. The two deletes
	 * run without a transaction, so if the second one fails the first stays committed.
	 */
	public static boolean deleteContentStatus(final Context context, final StringPair currentPk, final int triggerId)
	{
        Boolean result = (Boolean) new DbTask() {
			@Override
			public final Object doTask() throws Exception {
		        boolean result = true;

	    		String deleteContentRecord = new StringBuilder().append("DELETE FROM ")
	    		        .append("content_status").append(" WHERE ")
	    		        .append("_content_id").append(" = ?")
	    		        .append(" AND ").append("_pc_id").append(" = ?")
	    		        .append(";").toString();
	    		String deleteContextCatchingRecord = new StringBuilder()
	    		        .append("DELETE FROM ").append("context_catching_status")
	    		        .append(" WHERE ").append("_content_id").append(" = ?")
	    		        .append(" AND ").append("_pc_id").append(" = ?")
	    		        .append(" AND ").append("_processing_type").append(" = ?")
	    		        .append(";").toString();

	    		try {
	        		SQLiteDatabase db = ContentDbHelper.getInstance(context).getWritableDatabase();

					SQLiteStatement deleteContentStmt = db.compileStatement(deleteContentRecord);
					// Each statement is closed in its own finally, even when binding or execution
					// throws.
					try {
						deleteContentStmt.bindString(1, currentPk.value);
						deleteContentStmt.bindString(2, currentPk.key);
						deleteContentStmt.execute();
					} finally {
						deleteContentStmt.close();
					}

					SQLiteStatement deleteContextCatchingStmt = db.compileStatement(deleteContextCatchingRecord);
					try {
						deleteContextCatchingStmt.bindString(1, currentPk.value);
						deleteContextCatchingStmt.bindString(2, currentPk.key);
						// Unlike deleteContentsByIds, the processing type comes from triggerId.
						deleteContextCatchingStmt.bindLong(3, triggerId);
						deleteContextCatchingStmt.execute();
					} finally {
						deleteContextCatchingStmt.close();
					}

					// Reached only after both deletes succeed; any exception is logged and
					// rethrown before the notification is touched.
					cancelNotification(context, currentPk.value);
	            } catch (Exception e) {
	                Log.e(ContentFacade.class.getSimpleName(), "deleteCCSContent is failed.", "", e, context);
	                throw e;
	            }

		        return result;
			}
		}.execute();

		return result != null && result == true;
	}

	/**
	 * Writes one content and its statusList in a single transaction. When matchContentFlg is set,
	 * it first deletes the existing action-trigger rows and content row for the same (contentId,
	 * pcId). Any step that reports false or -1 returns before setTransactionSuccessful, so the
	 * finally rolls back everything done so far.
	 */
	public final static boolean saveContent(final Context context, final ContentInfo content,
			final boolean matchContentFlg)
	{
        Boolean result = (Boolean) new DbTask() {
			@Override
			public final Object doTask() throws Exception {
				try {
					SQLiteDatabase db = ContentDbHelper.getInstance(context).getWritableDatabase();
					// beginTransaction sits outside the inner try, so if it throws, endTransaction
					// is not called; the outer catch logs and rethrows.
					db.beginTransaction();

					boolean result = false;

					try {
						if (matchContentFlg)
						{
							ActionTriggerDao actionTriggerDao = new ActionTriggerDao(db);
							if (!actionTriggerDao.delete(content.contentId, content.pcId)) {
								// These early returns still pass through the finally, which ends
								// the transaction without the success mark and leaves the old rows
								// in place.
								return result;
							}

							ContentDao contentDao = new ContentDao(db);
							if (!contentDao.delete(content.contentId, content.pcId)) {
								return result;
							}
						}

						ContentDao contentDao = new ContentDao(db);
						long value = contentDao.insert(content);
						if (-1L == value) {
							return result;
						}

						// The status rows go in on the same db inside the open transaction, so a
						// failure here also undoes the content insert.
						if (-1L == ContentStore.insert(content.statusList, db, false)) {
							return result;
						}

						// Reached only when every earlier step succeeded; this is the single point
						// where the transaction is marked to commit.
						db.setTransactionSuccessful();

						result = true;
					} catch (Exception e) {
						Log.e("SetTransactionSuccessful is failde", e);
						throw e;
					} finally {
						db.endTransaction();
					}

					return result;
				} catch (Exception e) {
					Log.e("BeginTransaction is failde", e);
					throw e;
				}
			}
		}.execute();

		return result != null && result == true;
	}

	/**
	 * Reads the after-click kind, the after-click argument and the destination URL of the row
	 * matching pcId and contentId. It always returns a ContentInfo with pcId and contentId set;
	 * the three fields stay null when no row matches.
	 */
	public static ContentInfo getActionResultFeedback(final Context context, final String pcId, final String contentId)
	{
		ContentInfo content = (ContentInfo) new DbTask() {
			@Override
            public final Object doTask() throws Exception {
                String afterType = null;
                String actionId = null;
                String blowerUrl = null;

                StringBuilder query = new StringBuilder()
                    .append("SELECT ")
                    .append("_after_click_kind").append(" , ")
                    .append("_after_click_argument").append(" , ")
                    .append("_destination_url")
                    .append(" FROM ").append("content_status")
                    .append(" WHERE ").append("_pc_id").append(" = ?")
                    .append(" AND ").append("_content_id").append(" = ?")
                    .append(";");

                Cursor cursor = null;
                try {
                	SQLiteDatabase db = ContentDbHelper.getInstance(context).getReadableDatabase();

                    cursor = db.rawQuery(query.toString(),
                        new String[]{pcId, contentId });
                    // If several rows match, only the first one is read.
                    if (cursor.moveToFirst()) {
                    	afterType = cursor.getString(cursor.getColumnIndex("_after_click_kind"));
                    	actionId = cursor.getString(cursor.getColumnIndex("_after_click_argument"));
                    	blowerUrl = cursor.getString(cursor.getColumnIndex("_destination_url"));
                    }

                } catch (Exception e) {
                	Log.e("ContentStatusUtil", "actionResultFeedBack is Exception ! ", null, e, context);
                	throw e;
                } finally {
                	if (cursor != null) {
                		cursor.close();
                	}
                }

                ContentInfo c = new ContentInfo();
                c.pcId = pcId;
                c.contentId = contentId;
                c.destinationUrl = blowerUrl;
                c.afterClickKind = afterType;
                c.afterClickArgument = actionId;

                return c;
            }
		}.execute();

		return content;
	}

	/**
	 * Finds the PastActionRecord for contentId and cancels the notification tagged with contentId
	 * and the record's notificationId. Nothing is cancelled when there is no record or its id is 0
	 * or less. This runs on the calling thread and not inside a DbTask, and it dereferences
	 * context, so context must not be null.
	 */
	public static void cancelNotification(Context context, String contentId) {
    	NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    	PastActionRecord action = PastActionFilter.findRecord(context, contentId);
        if (null != action && 0 < action.notificationId) {
            notificationManager.cancel(contentId,  action.notificationId);
        }
    }

	/**
	 * 表示済みフラグを更新する。
	 * 選択したコンテンツの「表示済みフラグ」をFALSEからTRUEに変更する。
	 */
	public static boolean markContentRecated(final Context context, final String contentId, final String pcId) {
		// The WHERE clause also requires the flag to be 0, so rows already marked are left
		// untouched and repeated calls change nothing. Binds 2 and 3 follow the WHERE order,
		// content id before pc id. The method returns true even when no row matched, because the
		// affected count is not checked; exceptions are logged and rethrown.
		Boolean result = (Boolean) new DbTask() {
			@Override
			public final Object doTask() throws Exception {
				StringBuilder sql = new StringBuilder()
						.append("UPDATE ").append("content_status")
						.append(" SET ").append("_content_recation_flag").append(" = ?")
							.append(", ").append("_modified").append(" = " + DatabaseUtils.sqlEscapeString(DateRange.now()))
						.append(" WHERE ").append("_content_id").append(" = ?")
							.append(" AND ").append("_pc_id").append(" = ?")
							.append(" AND ").append("_content_recation_flag").append(" = ?")
						.append(";");

				try {
					SQLiteDatabase db = ContentDbHelper.getInstance(context).getWritableDatabase();
					SQLiteStatement sqlStmt = db.compileStatement(sql.toString());
					sqlStmt.bindLong(1, 1L); // 「表示済みフラグ」フラグ = TRUE
					sqlStmt.bindString(2, contentId);
					sqlStmt.bindString(3, pcId);
					sqlStmt.bindLong(4, 0); // 「表示済みフラグ」フラグ = FALSE
					sqlStmt.execute();
					sqlStmt.close();
				} catch (Exception e) {
					Log.e("CommonUtil", "Exception", null, e, context);
					throw e;
				}
				return true;
			}
		}.execute();

		return result != null && result == true;
	}

}
