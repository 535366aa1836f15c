/*
 * Tree of nodes stored as plain HashMap entries, so a whole tree can travel wherever a Map is
 * expected and be rebuilt by fromMap. Trees are built from JSON by fromJson or from maps by
 * fromMap. Lookups split a slash path and walk the children depth-first from this node, matching
 * one name per level. obtain walks the same way but creates missing nodes. The values and children
 * lists are the live lists held in the map, so getChildren and setValue change the tree itself,
 * while the getValues family returns copies.
 */
package jp.pp.android.tccm.profile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * プロファイルの木の1ノード. 名前、値の列、子ノードを持ち、"/Profile/Home/Area/LatLon" のような
 * パス(子の名前を "/" でつないだもの)で下のノードを引く. HashMap として受け渡しできる
 * (キー "name"、"values"、"children").
 */
public class ProfileNode extends HashMap<String, Object> {

    private static final long serialVersionUID = 1L;

    private static final String NAME = "name";
    private static final String VALUES = "values";
    private static final String CHILDREN = "children";

    /**
     * Every node starts with its own empty lists, which keeps the casts in getOwnValues and
     * getChildren valid for nodes built here.
     */
    public ProfileNode(final String name) {
        put(NAME, name);
        put(VALUES, new ArrayList<String>());
        put(CHILDREN, new ArrayList<ProfileNode>());
    }

    /**
     * HashMap の形で受け取ったノード(木)を ProfileNode に戻す.
     *
     * @return null を渡すと null
     */
    @SuppressWarnings("rawtypes")
    public static ProfileNode fromMap(final Map map) {
        if (map == null) {
            return null;
        }
        // An existing ProfileNode is returned as is, not copied.
        if (map instanceof ProfileNode) {
            return (ProfileNode) map;
        }
        // A missing name gives a null name; a name that is not a String makes this cast throw
        // ClassCastException.
        final ProfileNode node = new ProfileNode((String) map.get(NAME));
        final Object values = map.get(VALUES);
        if (values instanceof List) {
            for (Object v : (List) values) {
                // Each value is kept as its string form and null stays null; an Integer 5 becomes
                // "5".
                node.getOwnValues().add(v == null ? null : v.toString());
            }
        }
        final Object children = map.get(CHILDREN);
        if (children instanceof List) {
            for (Object c : (List) children) {
                // Entries in the children list that are not maps are dropped.
                if (c instanceof Map) {
                    node.getChildren().add(fromMap((Map) c));
                }
            }
        }
        return node;
    }

    /**
     * JSON から木を作る: オブジェクトは子ノード、配列は値の列、文字列や数値は値1つ.
     */
    public static ProfileNode fromJson(final String name, final Object json) {
        final ProfileNode node = new ProfileNode(name);
        if (json instanceof JSONObject) {
            final JSONObject obj = (JSONObject) json;
            final JSONArray names = obj.names();
            if (names != null) {
                for (int i = 0; i < names.length(); i++) {
                    final String key = names.optString(i);
                    // Each key becomes a child of that name, built recursively:
                    // {"Home":{"Area":"x"}} gives child Home with child Area holding the value
                    // "x".
                    node.getChildren().add(fromJson(key, obj.opt(key)));
                }
            }
        } else if (json instanceof JSONArray) {
            final JSONArray array = (JSONArray) json;
            for (int i = 0; i < array.length(); i++) {
                // Array elements are read with optString, so nested objects inside an array do not
                // become child nodes.
                node.getOwnValues().add(array.optString(i));
            }
        } else if (json != null && json != JSONObject.NULL) {
            // A number 35 becomes "35" and a boolean true becomes "true".
            node.getOwnValues().add(json.toString());
        }
        return node;
    }

    public String getName() {
        return (String) get(NAME);
    }

    @SuppressWarnings("unchecked")
    private ArrayList<String> getOwnValues() {
        return (ArrayList<String>) get(VALUES);
    }

    /** 直下の子ノード. */
    @SuppressWarnings("unchecked")
    public List<ProfileNode> getChildren() {
        return (List<ProfileNode>) get(CHILDREN);
    }

    /**
     * Empty segments are dropped, so "/Profile//Home/" gives [Profile, Home], and "" or "/" gives
     * an empty array.
     */
    private static String[] split(final String path) {
        final ArrayList<String> parts = new ArrayList<String>();
        for (String p : path.split("/")) {
            if (p.length() > 0) {
                parts.add(p);
            }
        }
        return parts.toArray(new String[parts.size()]);
    }

    /** パスにあたるノードをすべて集める. */
    private void collect(final String[] parts, final int index, final ArrayList<ProfileNode> out) {
        // Every part has been matched, so this node is a hit; with an empty path this is the start
        // node itself.
        if (index == parts.length) {
            out.add(this);
            return;
        }
        // Every child with the name is followed, not only the first, so duplicate names all add
        // hits, in child order.
        for (ProfileNode child : getChildren()) {
            if (parts[index].equals(child.getName())) {
                child.collect(parts, index + 1, out);
            }
        }
    }

    /** パスにあたるノードすべて (無ければ空). */
    public ArrayList<ProfileNode> getChildren(final String path) {
        // Matching starts below this node and its own name is never compared: on a root whose
        // child is Profile, "/Profile/Home" finds Profile's Home children. A null path gives an
        // empty list.
        final ArrayList<ProfileNode> out = new ArrayList<ProfileNode>();
        if (path != null) {
            collect(split(path), 0, out);
        }
        return out;
    }

    /** パスにあたる最初のノード (無ければnull). */
    public ProfileNode getChild(final String path) {
        final ArrayList<ProfileNode> nodes = getChildren(path);
        return nodes.isEmpty() ? null : nodes.get(0);
    }

    /** getChild の別名. */
    public ProfileNode findNode(final String path) {
        return getChild(path);
    }

    /** パスにあたる最初のノードの値の列 (無ければnull). */
    public ArrayList<String> getValues(final String path) {
        final ProfileNode node = getChild(path);
        // The copy means changes to the returned list do not reach the node.
        return node == null ? null : new ArrayList<String>(node.getOwnValues());
    }

    /** パスにあたる最初のノードの最初の値 (無ければnull). */
    public String getValue(final String path) {
        final ArrayList<String> values = getValues(path);
        // Null both when no node matches and when the first match has no values.
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    /** パスにあたる各ノードの値の列. */
    public ArrayList<ArrayList<String>> getValueLists(final String path) {
        final ArrayList<ArrayList<String>> lists = new ArrayList<ArrayList<String>>();
        for (ProfileNode node : getChildren(path)) {
            // One list is added per matching node, even when that node has no values.
            lists.add(new ArrayList<String>(node.getOwnValues()));
        }
        return lists;
    }

    /** パスのノードを(無ければ作って)返す. */
    public ProfileNode obtain(final String path) {
        ProfileNode node = this;
        for (String part : split(path)) {
            ProfileNode next = null;
            // Only the first child with the name is followed, the same choice getChild makes.
            for (ProfileNode child : node.getChildren()) {
                if (part.equals(child.getName())) {
                    next = child;
                    break;
                }
            }
            if (next == null) {
                // Missing parts are created and appended: obtain("/A/B") on an empty node adds A,
                // then B under A. An empty path returns this node.
                next = new ProfileNode(part);
                node.getChildren().add(next);
            }
            node = next;
        }
        return node;
    }

    /** このノードの値を1つにする. */
    public void setValue(final String value) {
        // Replaces every existing value with this single one; a null value makes getValue return
        // null.
        getOwnValues().clear();
        getOwnValues().add(value);
    }
}
