// Stand-in for the Cocos2d-x engine, written for this build (not the real one).
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.List;

/** evalString prints what JS receives and keeps it for tests (evaluated(), clear()). */
public class Cocos2dxJavascriptJavaBridge {
    private static final List<String> sScripts = new ArrayList<>();

    public static synchronized void evalString(String script) {
        System.out.println("JS <- " + script);
        sScripts.add(script);
    }

    public static synchronized List<String> evaluated() {
        return new ArrayList<>(sScripts);
    }

    public static synchronized void clear() {
        sScripts.clear();
    }
}
