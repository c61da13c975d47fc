/*
 * Models the JSON stream reply as four nested levels that Gson fills by reflection. The response
 * holds a StreamGetFeed under "feed", and the feed holds a StreamGetResult under "Result". The
 * result holds a StreamGetAttributes under "@attributes" plus an array of StreamGetResultListItem
 * under "List". Each level is read only through getters, and any level can be null when its key is
 * absent. At every level, equals and hashCode recurse downward, so two responses match only when
 * the attributes and every list item, in order, match.
 */
package jp.co.weltalin.android.ychiebukuro.network.stream;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

/**
 * ストリームのサーバレスポンス
 */
public final class StreamGetResponse {

	/**
	 * Entry point into the nesting; reaching an item takes getFeed().getResult().getList(), and
	 * each step can return null.
	 */
	@SerializedName("feed")
	private StreamGetFeed feed;

	public StreamGetFeed getFeed() {
		return feed;
	}

	/**
	 * Equal when both feeds are null or StreamGetFeed.equals holds, which in turn descends to the
	 * result and its list.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		if (!(o instanceof StreamGetResponse)) {
			return false;
		}
		final StreamGetResponse other = (StreamGetResponse) o;
		final Object this$feed = this.getFeed();
		final Object other$feed = other.getFeed();
		if (this$feed == null ? other$feed != null : !this$feed.equals(other$feed)) {
			return false;
		}
		return true;
	}

	/**
	 * A null feed hashes to 43 + 59 = 102; any other feed hashes to its own hash plus 59.
	 */
	@Override
	public int hashCode() {
		final Object $feed = this.getFeed();
		return ($feed == null ? 43 : $feed.hashCode()) + 59;
	}

	@Override
	public String toString() {
		return "StreamGetResponse(feed=" + this.getFeed() + ")";
	}

	/**
	 * Single-value wrapper around the "Result" object, with the same null-tolerant equals and
	 * hashCode as the outer response.
	 */
	public static final class StreamGetFeed {

		@SerializedName("Result")
		private StreamGetResult result;

		public StreamGetResult getResult() {
			return result;
		}

		@Override
		public boolean equals(Object o) {
			if (o == this) {
				return true;
			}
			if (!(o instanceof StreamGetFeed)) {
				return false;
			}
			final StreamGetFeed other = (StreamGetFeed) o;
			final Object this$result = this.getResult();
			final Object other$result = other.getResult();
			if (this$result == null ? other$result != null : !this$result.equals(other$result)) {
				return false;
			}
			return true;
		}

		@Override
		public int hashCode() {
			final Object $result = this.getResult();
			return ($result == null ? 43 : $result.hashCode()) + 59;
		}

		@Override
		public String toString() {
			return "StreamGetResponse.Feed(result=" + this.getResult() + ")";
		}

		public static final class StreamGetResult {

			@SerializedName("@attributes")
			private StreamGetAttributes attributes;

			/**
			 * Gson builds this array from the JSON array under "List"; the field stays null when
			 * the key is absent.
			 */
			@SerializedName("List")
			private StreamGetResultListItem[] list;

			public StreamGetAttributes getAttributes() {
				return attributes;
			}

			/**
			 * Returns the field itself and not a copy, so a caller's changes to the array also
			 * change this result and its equals and hashCode.
			 */
			public StreamGetResultListItem[] getList() {
				return list;
			}

			@Override
			public boolean equals(Object o) {
				if (o == this) {
					return true;
				}
				if (!(o instanceof StreamGetResult)) {
					return false;
				}
				final StreamGetResult other = (StreamGetResult) o;
				final Object this$attributes = this.getAttributes();
				final Object other$attributes = other.getAttributes();
				if (this$attributes == null ? other$attributes != null : !this$attributes.equals(other$attributes)) {
					return false;
				}
				// Arrays.deepEquals is used because array equals only checks identity. It compares
				// lengths and then each item by StreamGetResultListItem.equals, treating two null
				// arrays as equal.
				if (!Arrays.deepEquals(this.getList(), other.getList())) {
					return false;
				}
				return true;
			}

			/**
			 * Starts from 59 + the attributes hash (43 if null), then multiplies by 59 and adds
			 * Arrays.deepHashCode of the list, which is 0 for a null array; with both null this
			 * gives (59 + 43) * 59 + 0 = 6018.
			 */
			@Override
			public int hashCode() {
				final Object $attributes = this.getAttributes();
				int result = 59 + ($attributes == null ? 43 : $attributes.hashCode());
				result = result * 59 + Arrays.deepHashCode(this.getList());
				return result;
			}

			@Override
			public String toString() {
				// Arrays.deepToString prints each item's toString inside brackets, and prints
				// "null" when the list is null.
				return "StreamGetResponse.Feed.Result(attributes=" + this.getAttributes() + ", list=" + Arrays.deepToString(this.getList()) + ")";
			}

			public static final class StreamGetAttributes {

				/**
				 * Boxed Integer, so a missing count stays null instead of becoming 0.
				 */
				@SerializedName("totalResultsReturned")
				private Integer totalResultsReturned;

				public Integer getTotalResultsReturned() {
					return totalResultsReturned;
				}

				@Override
				public boolean equals(Object o) {
					if (o == this) {
						return true;
					}
					if (!(o instanceof StreamGetAttributes)) {
						return false;
					}
					final StreamGetAttributes other = (StreamGetAttributes) o;
					final Object this$totalResultsReturned = this.getTotalResultsReturned();
					final Object other$totalResultsReturned = other.getTotalResultsReturned();
					if (this$totalResultsReturned == null ? other$totalResultsReturned != null : !this$totalResultsReturned.equals(other$totalResultsReturned)) {
						return false;
					}
					return true;
				}

				@Override
				public int hashCode() {
					final Object $totalResultsReturned = this.getTotalResultsReturned();
					return ($totalResultsReturned == null ? 43 : $totalResultsReturned.hashCode()) + 59;
				}

				@Override
				public String toString() {
					return "StreamGetResponse.Feed.Result.Attributes(totalResultsReturned=" + this.getTotalResultsReturned() + ")";
				}
			}

			/**
			 * One stream entry; the numeric keys use boxed types, so an absent value reads as null
			 * and needs a check before unboxing.
			 */
			public static final class StreamGetResultListItem {

				@SerializedName("PostDate")
				private String postDate;

				@SerializedName("CategoryName")
				private String categoryName;

				@SerializedName("Title")
				private String title;

				/**
				 * Long rather than Integer, so values beyond the int range still fit.
				 */
				@SerializedName("Qid")
				private Long qid;

				@SerializedName("ImageURL")
				private String imageUrl;

				@SerializedName("LinkParam")
				private String linkParam;

				@SerializedName("CategoryId")
				private Long categoryId;

				@SerializedName("SourceType")
				private Integer sourceType;

				@SerializedName("Status")
				private String status;

				@SerializedName("AnsNum")
				private Integer ansNum;

				public Integer getAnsNum() {
					return ansNum;
				}

				public Long getCategoryId() {
					return categoryId;
				}

				public String getCategoryName() {
					return categoryName;
				}

				public String getImageUrl() {
					return imageUrl;
				}

				public String getLinkParam() {
					return linkParam;
				}

				/**
				 * Compares the ten values in declaration order, stopping at the first mismatch; a
				 * null counts as equal only to another null.
				 */
				@Override
				public boolean equals(Object o) {
					if (o == this) {
						return true;
					}
					if (!(o instanceof StreamGetResultListItem)) {
						return false;
					}
					final StreamGetResultListItem other = (StreamGetResultListItem) o;
					final Object this$postDate = this.getPostDate();
					final Object other$postDate = other.getPostDate();
					if (this$postDate == null ? other$postDate != null : !this$postDate.equals(other$postDate)) {
						return false;
					}
					final Object this$categoryName = this.getCategoryName();
					final Object other$categoryName = other.getCategoryName();
					if (this$categoryName == null ? other$categoryName != null : !this$categoryName.equals(other$categoryName)) {
						return false;
					}
					final Object this$title = this.getTitle();
					final Object other$title = other.getTitle();
					if (this$title == null ? other$title != null : !this$title.equals(other$title)) {
						return false;
					}
					final Object this$qid = this.getQid();
					final Object other$qid = other.getQid();
					if (this$qid == null ? other$qid != null : !this$qid.equals(other$qid)) {
						return false;
					}
					final Object this$imageUrl = this.getImageUrl();
					final Object other$imageUrl = other.getImageUrl();
					if (this$imageUrl == null ? other$imageUrl != null : !this$imageUrl.equals(other$imageUrl)) {
						return false;
					}
					final Object this$linkParam = this.getLinkParam();
					final Object other$linkParam = other.getLinkParam();
					if (this$linkParam == null ? other$linkParam != null : !this$linkParam.equals(other$linkParam)) {
						return false;
					}
					final Object this$categoryId = this.getCategoryId();
					final Object other$categoryId = other.getCategoryId();
					if (this$categoryId == null ? other$categoryId != null : !this$categoryId.equals(other$categoryId)) {
						return false;
					}
					final Object this$sourceType = this.getSourceType();
					final Object other$sourceType = other.getSourceType();
					if (this$sourceType == null ? other$sourceType != null : !this$sourceType.equals(other$sourceType)) {
						return false;
					}
					final Object this$status = this.getStatus();
					final Object other$status = other.getStatus();
					if (this$status == null ? other$status != null : !this$status.equals(other$status)) {
						return false;
					}
					final Object this$ansNum = this.getAnsNum();
					final Object other$ansNum = other.getAnsNum();
					if (this$ansNum == null ? other$ansNum != null : !this$ansNum.equals(other$ansNum)) {
						return false;
					}
					return true;
				}

				public String getPostDate() {
					return postDate;
				}

				public Long getQid() {
					return qid;
				}

				public Integer getSourceType() {
					return sourceType;
				}

				/**
				 * Uses the same fold as the other multi-field types: result starts at 1, and each
				 * value is added by result * 59 + hash, with 43 for null, in the order equals
				 * checks. Long values such as qid contribute Long.hashCode, which XORs the high
				 * and low 32 bits.
				 */
				@Override
				public int hashCode() {
					final Object $postDate = this.getPostDate();
					int PRIME = 59;
					int result = 1;
					result = result * PRIME + ($postDate == null ? 43 : $postDate.hashCode());
					final Object $categoryName = this.getCategoryName();
					result = result * PRIME + ($categoryName == null ? 43 : $categoryName.hashCode());
					final Object $title = this.getTitle();
					result = result * PRIME + ($title == null ? 43 : $title.hashCode());
					final Object $qid = this.getQid();
					result = result * PRIME + ($qid == null ? 43 : $qid.hashCode());
					final Object $imageUrl = this.getImageUrl();
					result = result * PRIME + ($imageUrl == null ? 43 : $imageUrl.hashCode());
					final Object $linkParam = this.getLinkParam();
					result = result * PRIME + ($linkParam == null ? 43 : $linkParam.hashCode());
					final Object $categoryId = this.getCategoryId();
					result = result * PRIME + ($categoryId == null ? 43 : $categoryId.hashCode());
					final Object $sourceType = this.getSourceType();
					result = result * PRIME + ($sourceType == null ? 43 : $sourceType.hashCode());
					final Object $status = this.getStatus();
					result = result * PRIME + ($status == null ? 43 : $status.hashCode());
					final Object $ansNum = this.getAnsNum();
					result = result * PRIME + ($ansNum == null ? 43 : $ansNum.hashCode());
					return result;
				}

				public String getStatus() {
					return status;
				}

				public String getTitle() {
					return title;
				}

				/**
				 * The text labels this type "StreamGetResponse.Feed.Result.List" and the image
				 * value "imageURL", names that differ from the Java class and getter.
				 */
				@Override
				public String toString() {
					return "StreamGetResponse.Feed.Result.List(postDate=" + this.getPostDate() + ", categoryName=" + this.getCategoryName() + ", title=" + this.getTitle()
							+ ", qid=" + this.getQid() + ", imageURL=" + this.getImageUrl() + ", linkParam=" + this.getLinkParam() + ", categoryId=" + this.getCategoryId()
							+ ", sourceType=" + this.getSourceType() + ", status=" + this.getStatus() + ", ansNum=" + this.getAnsNum() + ")";
				}
			}
		}
	}
}
