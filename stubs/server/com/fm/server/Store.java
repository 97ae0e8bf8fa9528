package com.fm.server;

import com.fm.service.AppConfigInfo;
import com.fm.service.AbuseInfo;
import com.fm.service.GsonHelper;
import com.fm.service.ImageInfo;
import com.fm.service.LocationInfo;
import com.fm.service.MemberInfo;
import com.fm.service.PhotoAlbumInfo;
import com.fm.service.PromotionInfo;
import com.fm.service.NotifyInfo;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * The web-service replacement's in-memory data: members (from seed.json), sessions, photos, and the items the
 * members exchange. Callers hold the store's lock (StubServer takes it for each request).
 */
public class Store {

	public static final int THUMBNAIL_SIZE = 120;
	static final Path SEED = Paths.get("stubs/server/com/fm/server/seed.json");
	/** The seed members' photos by colour, drawn once: every reset stores the same JPEGs. */
	static final Map<String, byte[]> SEED_PHOTOS = new HashMap<String, byte[]>();

	/** A member: sign-in data and the profile the app edits, kept as the app's own bean. */
	public static class Member {
		public int id;
		public String username;
		public String password;
		/** A Google or Facebook account, as its sign-in stand-in's token names it. */
		public String account;
		/** A seed member's photo, as a colour ("#rrggbb") drawn at start. */
		String photo;
		public int freeToken;
		/** When the next free token comes, while the member has none. */
		public Date nextToken;
		public MemberInfo info;
		public Date joined = new Date();
		/** The last position the member's device sent. */
		public LocationInfo location;
		/** The members this member blocked. */
		public final Set<Integer> blocked = new HashSet<Integer>();
		public final List<AbuseInfo> abuseReports = new ArrayList<AbuseInfo>();
	}

	/** What two members exchange; each one's sync hands it on until that member has taken it. */
	public static class Item {
		public int id;
		public int senderId;
		public int recipientId;
		public String content;
		public Date sentTime = new Date();
		public Set<Integer> unsynced = new HashSet<Integer>();

		public boolean concerns(int memberId) {
			return senderId == memberId || recipientId == memberId;
		}

		/** Changed: both members' syncs hand it on again. */
		public void touch() {
			unsynced.addAll(Arrays.asList(senderId, recipientId));
		}
	}

	public static class Message extends Item {
	}

	public static class Invitation extends Item {
		public int type;
		/** "p" pending, "a" accepted, "d" declined (the app's CodeConstants). */
		public String acceptence = "p";
	}

	public static class Notification {
		public int id;
		public int memberId;
		public int fromId;
		public NotifyInfo.Type type;
		/** The post liked, or the reply. */
		public int postId;
		public Date timestamp = new Date();
		/** Set once the member's list has synced it. */
		public Date syncTime;
	}

	/** A member's visit to another member's profile. */
	public static class Visit {
		public int visitorId;
		public int memberId;
		public Date time = new Date();
	}

	/** A blog post, or a reply to the post parentId. */
	public static class Post {
		public int id;
		public int parentId;
		public int memberId;
		public String content;
		public Date postTime = new Date();
		/** The members who liked it. */
		public List<Integer> likes = new ArrayList<Integer>();
	}

	public String baseUrl = "http://localhost/";
	public int minAppVer = 1;
	public final Map<Integer, Member> members = new LinkedHashMap<Integer, Member>();
	public final Map<String, Integer> sessions = new HashMap<String, Integer>();
	/** When each member last made a request with a session. */
	public final Map<Integer, Date> lastSeen = new HashMap<Integer, Date>();
	/** JPEG bytes by their path under baseUrl. */
	public final Map<String, byte[]> photos = new HashMap<String, byte[]>();
	public final List<Message> messages = new ArrayList<Message>();
	public final List<Invitation> invitations = new ArrayList<Invitation>();
	public final List<Notification> notifications = new ArrayList<Notification>();
	/** One per visitor and member, the latest visit last. */
	public final List<Visit> visits = new ArrayList<Visit>();
	public final List<Post> posts = new ArrayList<Post>();
	/** The purchase orders that have granted VIP. */
	public final Set<String> orders = new HashSet<String>();
	public AppConfigInfo appConfig;
	public PromotionInfo promotion;
	private int lastId;

	/** Back to the seed members, with nothing else stored. */
	public synchronized void reset() {
		members.clear();
		sessions.clear();
		lastSeen.clear();
		photos.clear();
		messages.clear();
		invitations.clear();
		notifications.clear();
		visits.clear();
		posts.clear();
		orders.clear();
		appConfig = new AppConfigInfo();
		promotion = null;
		lastId = 0;
		Member[] seed;
		try {
			seed = GsonHelper.GSON.fromJson(new String(Files.readAllBytes(SEED), StandardCharsets.UTF_8), Member[].class);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		for (Member m : seed) {
			members.put(m.id, m);
			lastId = Math.max(lastId, m.id);
		}
		for (Member m : seed) {
			if (m.photo != null) {
				putPhoto(m, SEED_PHOTOS.computeIfAbsent(m.photo, color -> jpeg(solid(400, 400, Color.decode(color)))));
			}
		}
	}

	public int nextId() {
		return ++lastId;
	}

	public Member member(int id) {
		return members.get(id);
	}

	public Member byUsername(String username) {
		for (Member m : members.values()) {
			if (username != null && username.equals(m.username)) {
				return m;
			}
		}
		return null;
	}

	public Member byAccount(String account) {
		for (Member m : members.values()) {
			if (account.equals(m.account)) {
				return m;
			}
		}
		return null;
	}

	public synchronized String newSession(Member m) {
		String token = UUID.randomUUID().toString();
		sessions.put(token, m.id);
		return token;
	}

	public Member sessionMember(String token) {
		Integer id = sessions.get(token);
		if (id != null) {
			lastSeen.put(id, new Date());
		}
		return id == null ? null : members.get(id);
	}

	/** Makes the uploaded JPEG the member's photo, with a thumbnail scaled from it. */
	public synchronized void putPhoto(Member m, byte[] jpeg) {
		String path = putJpeg(m, jpeg);
		m.info.setPhotoUrl(baseUrl + path + ".jpg");
		m.info.setPhotoTbUrl(baseUrl + path + "_tb.jpg");
	}

	/** Keeps the JPEG and a thumbnail scaled from it under photo/{member}/{id}: returns that path. */
	public synchronized String putJpeg(Member m, byte[] jpeg) {
		BufferedImage tb = solid(THUMBNAIL_SIZE, THUMBNAIL_SIZE, Color.WHITE);
		Graphics2D g = tb.createGraphics();
		try {
			g.drawImage(ImageIO.read(new ByteArrayInputStream(jpeg)), 0, 0, THUMBNAIL_SIZE, THUMBNAIL_SIZE, null);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		g.dispose();
		String path = "photo/" + m.id + "/" + nextId();
		photos.put(path + ".jpg", jpeg);
		photos.put(path + "_tb.jpg", jpeg(tb));
		return path;
	}

	/** The member's one album, kept in the stored profile: the profile replies carry it. */
	public List<ImageInfo> album(Member m) {
		if (m.info.getAlbums() == null || m.info.getAlbums().isEmpty()) {
			PhotoAlbumInfo album = new PhotoAlbumInfo();
			album.setImages(new ArrayList<ImageInfo>());
			m.info.setAlbums(new ArrayList<PhotoAlbumInfo>(Arrays.asList(album)));
		}
		return m.info.getAlbums().get(0).getImages();
	}

	/** Adds the JPEG to the member's album, the newest photo first. */
	public synchronized ImageInfo putAlbumPhoto(Member m, byte[] jpeg) {
		String path = baseUrl + putJpeg(m, jpeg);
		ImageInfo image = new ImageInfo();
		image.setId(nextId());
		image.setUrl(path + ".jpg");
		image.setTbUrl(path + "_tb.jpg");
		album(m).add(0, image);
		return image;
	}

	public synchronized Message addMessage(int senderId, int recipientId, String content) {
		return add(new Message(), messages, senderId, recipientId, content);
	}

	public synchronized Invitation addInvitation(int senderId, int recipientId, int type, String content) {
		Invitation fi = add(new Invitation(), invitations, senderId, recipientId, content);
		fi.type = type;
		return fi;
	}

	private <T extends Item> T add(T item, List<T> list, int senderId, int recipientId, String content) {
		item.id = nextId();
		item.senderId = senderId;
		item.recipientId = recipientId;
		item.content = content;
		item.touch();
		list.add(item);
		return item;
	}

	public synchronized Notification addNotification(int memberId, int fromId, NotifyInfo.Type type, int postId) {
		Notification n = new Notification();
		n.id = nextId();
		n.memberId = memberId;
		n.fromId = fromId;
		n.type = type;
		n.postId = postId;
		notifications.add(n);
		return n;
	}

	public Post post(long id) {
		for (Post p : posts) {
			if (p.id == id) {
				return p;
			}
		}
		return null;
	}

	/** Records that the visitor viewed the member's profile now. */
	public synchronized void visit(int visitorId, int memberId) {
		for (Visit v : visits) {
			if (v.visitorId == visitorId && v.memberId == memberId) {
				visits.remove(v);
				break;
			}
		}
		Visit v = new Visit();
		v.visitorId = visitorId;
		v.memberId = memberId;
		visits.add(v);
	}

	/** Friends: one of them accepted the other's invitation. */
	public boolean isFriend(int a, int b) {
		for (Invitation fi : invitations) {
			if (fi.concerns(a) && fi.concerns(b) && a != b && "a".equals(fi.acceptence)) {
				return true;
			}
		}
		return false;
	}

	static BufferedImage solid(int width, int height, Color color) {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(color);
		g.fillRect(0, 0, width, height);
		g.dispose();
		return image;
	}

	static byte[] jpeg(BufferedImage image) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "jpg", out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}
}
