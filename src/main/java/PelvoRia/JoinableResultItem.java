package PelvoRia;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

/**
 * A record of a joined request: in join mode it also shows the joined values under their new
 * names, ahead of its own fields.
 */
public class JoinableResultItem extends ResultItem {
  private boolean joinMode;
  private Vector joined = new Vector();
  private final TreeMap<String, Integer> indexes = new TreeMap<String, Integer>(String.CASE_INSENSITIVE_ORDER);

  public void setJoinMode(boolean joinMode) {
    this.joinMode = joinMode;
  }

  /** The joined values, in the order of their indexes. */
  public void setJoinedNames(Vector values) {
    joined = values;
  }

  /** The new name of each joined value and the index of that value. */
  public void setJoinedNameIndexes(HashMap newNameIndexes) {
    indexes.clear();
    for (Object e : newNameIndexes.entrySet()) {
      indexes.put((String) ((Map.Entry) e).getKey(), (Integer) ((Map.Entry) e).getValue());
    }
  }

  private Integer joinedIndex(String name) {
    return joinMode ? indexes.get(name) : null;
  }

  @Override
  public int getValueCount(String name) {
    return joinedIndex(name) != null ? 1 : super.getValueCount(name);
  }

  @Override
  public String getValueAt(String name, int index) {
    Integer at = joinedIndex(name);
    if (at == null) return super.getValueAt(name, index);
    return index == 0 && at < joined.size() ? (String) joined.get(at) : null;
  }

  @Override
  public String[] getNames() {
    if (!joinMode) return super.getNames();
    ArrayList<String> all = new ArrayList<String>(indexes.keySet());
    for (String name : super.getNames()) {
      if (!indexes.containsKey(name)) all.add(name);
    }
    return all.toArray(new String[0]);
  }
}
