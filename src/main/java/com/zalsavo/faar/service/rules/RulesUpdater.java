/*
 * Downloads rules into a temporary file and, when the server reports a version different from the
 * stored one, puts that file in place of the external rules file and points the rule engine at it.
 * The old file is kept under a backup name until the engine accepts the new one. If the engine
 * rejects it, the download is deleted and the backup is restored. The stored version is advanced
 * only after the engine accepts the file. I/O errors are logged, not thrown.
 */
package com.zalsavo.faar.service.rules;

import android.content.Context;

import com.fenrirel.profileengine.InvalidRuleException;
import com.zalsavo.faar.service.ConfigStore;
import com.zalsavo.gojira.rulesengine.RuleEngineConfig;
import com.zalsavo.gojira.rulesengine.RulesSharedPrefrencesWrapper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RulesUpdater implements RulesUpdate {
	private static final Logger log = LoggerFactory.getLogger(RulesUpdater.class);

	private final Context context;
	private final RuleEngineConfig ruleEngineConfig;
	private final RulesDownloader downloader;
	private final ConfigStore configStore;
	private final RulesSharedPrefrencesWrapper rulesPrefs;

	public RulesUpdater(Context context, RuleEngineConfig ruleEngineConfig,
			RulesDownloader downloader, ConfigStore configStore,
			RulesSharedPrefrencesWrapper preferencesWrapper) {
		this.context = context;
		this.ruleEngineConfig = ruleEngineConfig;
		this.downloader = downloader;
		this.configStore = configStore;
		this.rulesPrefs = preferencesWrapper;
	}

	/**
	 * Returns null when the file cannot be opened, after printing the stack trace to standard
	 * error.
	 */
	private FileOutputStream openFile(String filename) {
		FileOutputStream fos = null;
		try {
			fos = this.context.openFileOutput(filename, Context.MODE_PRIVATE);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return fos;
	}

	private void renameFile(String original, String newName) {
		// Both names are resolved inside the app's private files directory, so this only moves
		// files within that directory.
		File ogFile = this.context.getFileStreamPath(original);
		File to = this.context.getFileStreamPath(newName);
		ogFile.renameTo(to);
	}

	@Override
	public final void update() {
		String rulesUpdateUrl = configStore.getUrl("rules")
				+ "?platform=android";
		String currentRulesVersion = rulesPrefs.getRulesVersion();
		try {
			FileOutputStream fos = openFile("tempdownloadrules");
			try {
				String newRulesVersion = downloader.download(rulesUpdateUrl,
						currentRulesVersion, fos);
				// A swap happens only when a non-empty tag came back that differs from the stored
				// version; otherwise the else branch deletes the temporary download.
				if (newRulesVersion != null && !"".equals(newRulesVersion) &&
						!currentRulesVersion.equals(newRulesVersion)) {
					// now swap out the current rules file with the downloaded file
					String externalRulesFilename = rulesPrefs.getExternalRulesFilename();
					if (externalRulesFilename == null) {
						// no external rules file yet, so create one in the app's files directory
						FileOutputStream created = openFile("externalrule");
						if (created != null) {
							created.close();
						}
						externalRulesFilename = this.context.getFileStreamPath("externalrule").getAbsolutePath();
					}

					// files are renamed by their bare name, the rule engine gets the full path
					String rulesFileName = externalRulesFilename
							.substring(externalRulesFilename.lastIndexOf("/") + 1,externalRulesFilename.length());

					// The order matters: the current file moves to the backup name before the
					// download moves onto its name, so the download never overwrites the only
					// copy.
					renameFile(rulesFileName,"orginalrenamedrules");
					renameFile("tempdownloadrules",rulesFileName);
					try {
						ruleEngineConfig.setExternalRuleFile(externalRulesFilename);
						context.getFileStreamPath("orginalrenamedrules").delete();
						// The version is saved only after the engine accepts the file, so a
						// rejected download leaves the old version stored and the next update
						// tries again.
						rulesPrefs.setRulesVersion(newRulesVersion);
					} catch (InvalidRuleException e) {
						log.error("Received invalid rules from server. Reverting back to old rules file", e);
						// The rejected file is deleted first, so the backup can be moved back
						// under the original name.
						context.getFileStreamPath(rulesFileName).delete();
						renameFile("orginalrenamedrules", rulesFileName);
					}
				} else {
					context.getFileStreamPath("tempdownloadrules").delete();
				}
			} finally {
				fos.close();
			}
		} catch (IOException e) {
			log.error("Failed to download rules file", e);
		}
		
	}

}
