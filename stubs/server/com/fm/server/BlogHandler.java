/*
 * Serves every blog action through one POST route, dispatching on the request's action over the
 * shared Store. Posts and replies share store.posts: top-level posts have parentId 0, and replies
 * carry their parent's id. Each listing scans that list and inserts matches at index 0, so entries
 * come back newest first. page() slices the result and sets the paging on the response. Likes are
 * a list of member ids on the post.
 */
package com.fm.server;

import com.fm.server.StubServer.Call;
import com.fm.service.BlogPostAPIRequest;
import com.fm.service.BlogPostAPIResponse;
import com.fm.service.BlogPostInfo;
import com.fm.service.NotifyInfo;
import com.fm.service.Paging;
import com.fm.service.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Web-service replacement, the blog: json/BlogPostAPIService (LIST all or own posts, LIST_REPLIES,
 * LIST_LIKES, ADD, REPLY, LIKE), newest first, a page at a time. A like or reply notifies the
 * post's author.
 */
class BlogHandler {
	static final int PAGE = 20;
	static final int MAX_LENGTH = 140;
	private final Store store;

	BlogHandler(StubServer server) {
		store = server.store;
		server.post("json/BlogPostAPIService", this::blog);
	}

	Object blog(Call call) {
		Store.Member me = call.me();
		BlogPostAPIRequest request = call.body(BlogPostAPIRequest.class);
		BlogPostAPIResponse response = new BlogPostAPIResponse(Response.RC_SUCCESS);
		response.setAction(request.getAction());
		if (request.getAction() == BlogPostAPIRequest.Action.LIST) {
			List<Store.Post> posts = new ArrayList<Store.Post>();
			for (Store.Post p : store.posts) {
				if (p.parentId == 0 && (request.getFilter() != BlogPostAPIRequest.Filter.OWN || p.memberId == me.id)) {
					// store.posts grows by append in add(), so inserting each match at the front
					// reverses it into newest-first order.
					posts.add(0, p);
				}
			}
			for (Store.Post p : page(posts, request.getPageNum(), response)) {
				response.getPosts().add(info(store, p, me));
			}
			return response;
		}
		if (request.getAction() == BlogPostAPIRequest.Action.ADD) {
			return add(me, 0, request.getContent(), response);
		}
		// Every remaining action needs a top-level post, so a reply's id gives
		// RC_RECORD_NOT_FOUND; replies can't be liked or replied to.
		Store.Post post = store.post(request.getPostId());
		if (post == null || post.parentId != 0) {
			return new BlogPostAPIResponse(Response.RC_RECORD_NOT_FOUND);
		}
		switch (request.getAction()) {
		case LIST_REPLIES:
			response.getPosts().add(info(store, post, me));
			for (Store.Post p : page(replies(store, post), request.getPageNum(), response)) {
				response.getReplies().add(info(store, p, me));
			}
			return response;
		case LIST_LIKES:
			response.getPosts().add(info(store, post, me));
			// The list is copied before reversing so post.likes keeps its order; the newest liker
			// is listed first.
			List<Integer> likes = new ArrayList<Integer>(post.likes);
			Collections.reverse(likes);
			for (int id : page(likes, request.getPageNum(), response)) {
				response.getLikes().add(ProfileHandler.view(store, store.member(id), me));
			}
			return response;
		case REPLY:
			return add(me, post.id, request.getContent(), response);
		case LIKE:
			// A member likes a post at most once; a repeat changes nothing and sends no
			// notification.
			if (post.likes.contains(me.id)) {
				return new BlogPostAPIResponse(Response.RC_LIKE_ALREADY_EXISTS);
			}
			post.likes.add(me.id);
			notifyAuthor(post, me, NotifyInfo.Type.LIKE, post.id);
			response.getPosts().add(info(store, post, me));
			return response;
		default:
			return new BlogPostAPIResponse(Response.RC_INVALID_PARAM);
		}
	}

	/** A new post (parentId 0) or reply: some text, at most MAX_LENGTH characters. */
	Object add(Store.Member me, int parentId, String content, BlogPostAPIResponse response) {
		// A null is treated as empty, and "  hi  " is stored as "hi"; 141 characters after
		// trimming are refused.
		content = content == null ? "" : content.trim();
		if (content.isEmpty() || content.length() > MAX_LENGTH) {
			return new BlogPostAPIResponse(Response.RC_INVALID_PARAM);
		}
		Store.Post p = new Store.Post();
		p.id = store.nextId();
		p.parentId = parentId;
		p.memberId = me.id;
		p.content = content;
		store.posts.add(p);
		if (parentId != 0) {
			// The REPLY path has already checked the parent, so store.post(parentId) finds it
			// here.
			notifyAuthor(store.post(parentId), me, NotifyInfo.Type.POST_REPLY, p.id);
		}
		response.getPosts().add(info(store, p, me));
		return response;
	}

	void notifyAuthor(Store.Post post, Store.Member me, NotifyInfo.Type type, int postId) {
		// Acting on one's own post notifies no one.
		if (post.memberId != me.id) {
			store.addNotification(post.memberId, me.id, type, postId);
		}
	}

	static List<Store.Post> replies(Store store, Store.Post post) {
		List<Store.Post> replies = new ArrayList<Store.Post>();
		for (Store.Post p : store.posts) {
			if (p.parentId == post.id) {
				replies.add(0, p);
			}
		}
		return replies;
	}

	/** The post as the viewer sees it, with its counts. */
	static BlogPostInfo info(Store store, Store.Post p, Store.Member viewer) {
		BlogPostInfo info = new BlogPostInfo();
		info.setId(p.id);
		info.setParentId(p.parentId);
		info.setMemberInfo(ProfileHandler.view(store, store.member(p.memberId), viewer));
		info.setPostTime(p.postTime);
		info.setContent(p.content);
		// The reply count rescans all posts for every post listed.
		info.setRepliesCount(replies(store, p).size());
		info.setLikeCount(p.likes.size());
		info.setLiked(p.likes.contains(viewer.id));
		return info;
	}

	/** The page pageNum (from 1) of the items; the response's paging tells how many there are. */
	static <T> List<T> page(List<T> items, int pageNum, Response response) {
		// A page number below 1 is read as 1.
		Paging paging = new Paging(Math.max(pageNum, 1), 0, items.size(), PAGE);
		paging.setTotalPage();
		response.setPaging(paging);
		// The offset is clamped to the list size, so a page past the end returns an empty view
		// instead of throwing.
		int from = Math.min(paging.getEntryOffset(), items.size());
		return items.subList(from, Math.min(from + PAGE, items.size()));
	}
}
