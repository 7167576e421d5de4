/* Stand-in for the LeanCloud SDK's feedback Comment: one entry of a feedback thread, a text or a
 * picture, written by the user or by the developer. */
package com.avos.avoscloud.feedback;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVOSCloud;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Date;

public class Comment {

	public enum CommentType {
		USER, DEV
	}

	private String content;
	private CommentType commentType;
	private Date createdAt;
	private AVFile attachment;
	/** Where the attachment is kept; null for a text comment. */
	File attachmentFile;

	/** A text comment from the user. */
	public Comment(String content) {
		this(content, CommentType.USER, new Date(), null);
	}

	/**
	 * A picture comment from the user. The picture is copied into the feedback store at once, so
	 * later changes to the given file do not change the comment.
	 */
	public Comment(File picture) throws AVException {
		this("", CommentType.USER, new Date(), null);
		File dir = new File(AVOSCloud.applicationContext.getFilesDir(), "feedback");
		dir.mkdirs();
		File copy = new File(dir, createdAt.getTime() + "_" + picture.getName());
		try {
			Files.copy(picture.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			throw new AVException(0, e.toString());
		}
		setAttachmentFile(copy);
	}

	Comment(String content, CommentType type, Date createdAt, File attachmentFile) {
		this.content = content;
		this.commentType = type;
		this.createdAt = createdAt;
		if (attachmentFile != null) {
			setAttachmentFile(attachmentFile);
		}
	}

	private void setAttachmentFile(File file) {
		attachmentFile = file;
		attachment = new AVFile(file);
	}

	public String getContent() {
		return content;
	}

	public CommentType getCommentType() {
		return commentType;
	}

	public Date getCreatedAt() {
		return createdAt;
	}

	/** The picture of a picture comment, or null. */
	public AVFile getAttachment() {
		return attachment;
	}
}
