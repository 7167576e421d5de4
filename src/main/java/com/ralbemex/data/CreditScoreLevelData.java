/*
 * Serializable holder for a named score level, its integer position and two independent comment
 * strings, filled and read only through its accessors; the strings start null and the position
 * starts at 0.
 */
package com.ralbemex.data;

import java.io.Serializable;

public class CreditScoreLevelData implements Serializable {
    private String levelName;
    private int levelPosition;

    private String levelComment;
    private String shareComment;

    public String getLevelName() {
        return levelName;
    }

    public void setLevelName(String levelName) {
        this.levelName = levelName;
    }

    public int getLevelPosition() {
        return levelPosition;
    }

    public void setLevelPosition(int levelPosition) {
        this.levelPosition = levelPosition;
    }

    public String getLevelComment() {
        return levelComment;
    }

    public void setLevelComment(String levelComment) {
        this.levelComment = levelComment;
    }

    public String getShareComment() {
        return shareComment;
    }

    public void setShareComment(String shareComment) {
        this.shareComment = shareComment;
    }
}
