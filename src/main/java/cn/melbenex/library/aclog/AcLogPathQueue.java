package cn.melbenex.library.aclog;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The page path of the user: the last two page aliases passed to addFrom, newest first.
 */
public class AcLogPathQueue {

    private static final int MAX_SIZE = 2;

    private static final AcLogPathQueue INSTANCE = new AcLogPathQueue();

    private final LinkedList<String> pages = new LinkedList<>();

    private AcLogPathQueue() {
    }

    public static AcLogPathQueue getInstance() {
        return INSTANCE;
    }

    public synchronized void addFrom(String pageAlias) {
        pages.addFirst(pageAlias);
        while (pages.size() > MAX_SIZE) {
            pages.removeLast();
        }
    }

    /**
     * @return a copy, never null: [0] is the last page, [1] the one before it
     */
    public synchronized List<String> getLastTwoElement() {
        return new ArrayList<>(pages);
    }
}
