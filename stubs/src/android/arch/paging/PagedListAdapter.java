/*
 * Stand-in for the Paging library's PagedListAdapter (android.arch.paging): a RecyclerView adapter
 * over a paged list. Nothing in the app submits a list to it, so it holds none and shows no rows.
 */
package android.arch.paging;

import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;

public abstract class PagedListAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected PagedListAdapter(DiffUtil.ItemCallback<T> diffCallback) {
    }

    protected T getItem(int position) {
        throw new IndexOutOfBoundsException("no list was submitted");
    }

    @Override
    public int getItemCount() {
        return 0;
    }
}
