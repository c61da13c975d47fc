/*
 * Represents one category and, through its children list, the subtree below it. Callers build a
 * tree by adding nodes to the list that getChildren returns, then call sortTree on the root to
 * order every level by rank. equals and hashCode include children, so both walk the whole subtree
 * beneath a node.
 */
package jp.co.weltalin.android.ychiebukuro.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * <div class="refs">
 *   <div class="ref">
 *     カテゴリ 及び カテゴリーツリーの各ノード
 *   </div>
 * </div>
 * <table>
 *   <caption>カテゴリ情報のフィールド</caption>
 *   <thead>
 *     <tr><th>フィールド          </th><th>説明                                                   </th></tr>
 *     <tr><td>category           </td><td>カテゴリ名                                              </td></tr>
 *     <tr><td>did                </td><td>カテゴリのid                                            </td></tr>
 *     <tr><td>parent             </td><td>親カテゴリのカテゴリID                                   </td></tr>
 *     <tr><td>depth              </td><td>階層の深さ                                              </td></tr>
 *     <tr><td>rank               </td><td>ソート順                                                </td></tr>
 *     <tr><td>children           </td><td>子カテゴリのリスト                                      </td></tr>
 *     <tr><td>categoryPath          </td><td>カテゴリパス                                        </td></tr>
 *   </thead>
 * </table>
 */
public final class CategoryBean implements Comparable<CategoryBean>, Serializable {
    /**
     * Shared placeholder with an empty name, zero ids, depth and rank, and null path values. Its
     * children list can still be modified.
     */
    public static final CategoryBean EMPTY = new CategoryBean("", 0L, 0L, 0, 0, null, null);
    private final String category;
    private final long did;
    private final long parent;
    private final int depth;
    private final int rank;
    /**
     * Holds the child nodes. getChildren returns this list directly, not a copy.
     */
    private final ArrayList<CategoryBean> children = new ArrayList<>();
    private final String[] categoryPath;
    private final String didPath;

    public CategoryBean(String category, long did, long parent, int depth, int rank, String[] categoryPath, String didPath) {
        this.category = category;
        this.did = did;
        this.parent = parent;
        this.depth = depth;
        this.rank = rank;
        this.categoryPath = categoryPath;
        this.didPath = didPath;
    }

    public String getCategory() {
        return this.category;
    }

    public String[] getCategoryPath() {
        return this.categoryPath;
    }

    public ArrayList<CategoryBean> getChildren() {
        return this.children;
    }

    public int getDepth() {
        return this.depth;
    }

    public boolean equals(Object o) {
        if (o == this) return true;

        if (!(o instanceof CategoryBean)) return false;

        CategoryBean categoryBean = (CategoryBean)o;
        // categoryPath is compared element by element with Arrays.deepEquals, so two nodes with
        // the same path contents match even when they hold different arrays.
        return  (this.getCategory() == null ? categoryBean.getCategory() == null : this.getCategory().equals(categoryBean.getCategory())) &&
                (this.getDid() == categoryBean.getDid()) &&
                (this.getParent() == categoryBean.getParent()) &&
                (this.getDepth() == categoryBean.getDepth()) &&
                (this.getRank() == categoryBean.getRank()) &&
                (this.getChildren() == null ? categoryBean.getChildren() == null : this.getChildren().equals(categoryBean.getChildren())) &&
                (Arrays.deepEquals(this.getCategoryPath(), categoryBean.getCategoryPath())) &&
                (this.getDidPath() == null ? categoryBean.getDidPath() == null : this.getDidPath().equals(categoryBean.getDidPath()));
    }

    /**
     * Uses the same fields as equals, with 43 for null and a deep hash of the path array, so equal
     * nodes get equal hashes.
     */
    public int hashCode() {
        int result = 59 + (this.getCategory() == null ? 43 : this.getCategory().hashCode());
        long tmp = this.getDid();
        result = result * 59 + (int)(tmp ^ tmp >>> 32);
        tmp = this.getParent();
        result = (result * 59 + (int)(tmp ^ tmp >>> 32)) * 59 + this.getDepth();
        result = (result * 59 + this.getRank()) * 59 + (this.getChildren() == null ? 43 : this.getChildren().hashCode());
        result = result * 59 + Arrays.deepHashCode(this.getCategoryPath());
        return result * 59 + (this.getDidPath() == null ? 43 : this.getDidPath().hashCode());
    }

    public long getDid() {
        return this.did;
    }

    /**
     * Returns the same value as getDid.
     */
    public long getDidValue() {
        return did;
    }

    public String getDidPath() {
        return this.didPath;
    }

    public long getParent() {
        return this.parent;
    }

    public int getRank() {
        return this.rank;
    }

    /**
     * Sorts this node's children by rank, then recurses into each child, so one call on the root
     * orders the whole tree. Child ranks 3, 1, 2 become 1, 2, 3. Collections.sort is stable, so
     * children with the same rank keep their insertion order. A leaf returns at once.
     */
    public void sortTree() {
        if (this.children.size() == 0) {
            return;
        }
        Collections.sort(this.children);
        for (CategoryBean c : this.children) {
            c.sortTree();
        }
    }

    public String toString() {
        return "CategoryBean(category=" + this.getCategory() + ", did=" + this.getDid() + ", parent=" + this.getParent() + ", depth=" + this.getDepth() + ", rank=" + this.getRank() + ", children=" + this.getChildren() + ", categoryPath=" + Arrays.deepToString(this.getCategoryPath()) + ", didPath=" + this.getDidPath() + ")";
    }

    /**
     * Orders by rank ascending: a negative result means this node's rank is the smaller one.
     */
    public int compareTo(CategoryBean compareCategoryBean) {
        return this.getRank() - compareCategoryBean.getRank();
    }
}
