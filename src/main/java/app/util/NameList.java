/*
 * Keeps insertion-ordered unique names with a matching list of their last space-separated words.
 * indexOfName searches that second list, so its index also points into names.
 */
package app.util;

import android.text.TextUtils;

import java.util.ArrayList;

public class NameList {
    private ArrayList<String> names = new ArrayList<>();
    private ArrayList<String> simpleNames = new ArrayList<>();

    public NameList(String ... initialNames) {
        for(String name : initialNames) {
            add(name);
        }
    }

    private void addSimpleName(String name) {
        Integer lastSpace = name.lastIndexOf(" ");
        // For example, "final Foo.Bar" stores "Foo.Bar". A name without a space is stored whole.
        simpleNames.add(lastSpace >= 0 ? name.substring(lastSpace + 1) : name);
    }

    private String stripPackage(String name) {
        // Cuts through the first dot. For example, "a.b.C" becomes "b.C".
        Integer lastPackageIndex = name.indexOf('.');
        return lastPackageIndex < 0 ? name : name.substring(lastPackageIndex + 1);
    }

    public void add(String name) {
        // Duplicates are skipped in both lists, which keeps their indexes aligned.
        if(!names.contains(name)) {
            names.add(name);
            addSimpleName(name);
        }
    }

    public String joinNames() {
        return TextUtils.join(",", names);
    }

    public String[] toArray() {
        return names.toArray(new String[names.size()]);
    }

    public int indexOfName(String name) {
        for(int i = 0; i < simpleNames.size(); i++) {
            if(simpleNames.get(i).equals(name)) {
                return i;
            }
        }

        // Second pass: if no exact simple-name match is found, "Foo.Bar" matches a lookup of
        // "Bar". Returns -1 when neither pass matches.
        for(int i = 0; i < simpleNames.size(); i++) {
            if(stripPackage(simpleNames.get(i)).equals(stripPackage(name))) {
                return i;
            }
        }

        return -1;
    }
}
