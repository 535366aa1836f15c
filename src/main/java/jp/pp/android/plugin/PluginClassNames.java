/*
 * Lists plugin class names that PluginManager loads after prefixing jp.pp.android.plugins.
 */
package jp.pp.android.plugin;

/**
 * 読み込むPluginクラス名の一覧（パッケージ jp.pp.android.plugins からの相対名）
 */
public class PluginClassNames {
	public static final String[] pluginClassNames = {
		".location.LocationPlugin"
		};
	
}
