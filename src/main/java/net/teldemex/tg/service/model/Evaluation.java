/*
 * One evaluation: product, user, content, reply, status and anonymous flag are strings, while
 * score is an int and timestamp a long, both zero until set.
 */
package net.teldemex.tg.service.model;

import java.io.Serializable;

public class Evaluation implements Serializable {
    private static final long serialVersionUID = 1L;
    public String id;
    public String product_id;
    public String user_id;
    public String user_name;
    public String content;
    public String reply;
    public String status;
    public String anonymous;
    public String img;
    public int score;
    public long timestamp;
}
