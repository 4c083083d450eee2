/*
 * Shows a user's favorite teachers in a pull-to-refresh list. The list is loaded through
 * FavoriteListOperation, and a single teacher is removed through FavoriteTeacherOperation. Loads
 * start from the delayed first refresh, a swipe, the error row's retry click or a teacher change
 * reported to the registered observer, and every one goes through getTeacherList. Both operations
 * report to onHttpOperationFinished, which routes the result by comparing the operation with the
 * fields holding the latest instances. A tap opens the teacher's courses; a long press offers open
 * or unfavorite, and unfavorite is confirmed in a dialog before the request is sent.
 */
package com.zenneza.c12student.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zenneza.c12student.DriveApplication;
import com.zenneza.c12student.R;
import com.zenneza.c12student.adapter.OnItemClickListener;
import com.zenneza.c12student.adapter.OnItemLongClickListener;
import com.zenneza.c12student.adapter.RecycleViewDivider;
import com.zenneza.c12student.adapter.TeacherFavoriteAdapter;
import com.zenneza.c12student.data.Teacher;
import com.zenneza.c12student.dialog.ProgressDialog;
import com.zenneza.c12student.fragment.base.ToolBarFragment;
import com.zenneza.c12student.http.BaseHttpOperation;
import com.zenneza.c12student.http.OnHttpOperationListener;
import com.zenneza.c12student.http.OperationResult;
import com.zenneza.c12student.http.operation.favorite.FavoriteListOperation;
import com.zenneza.c12student.http.operation.favorite.FavoriteTeacherOperation;
import com.zenneza.c12student.listener.DataChangeObserver;
import com.zenneza.c12student.tools.ViewTools;

import java.util.ArrayList;

public class TeacherFavoriteFragment extends ToolBarFragment implements OnItemClickListener,
		OnItemLongClickListener, OnHttpOperationListener, DataChangeObserver<Teacher> {

	public static TeacherFavoriteFragment newInstance() {
		return new TeacherFavoriteFragment();
	}

	private RecyclerView mRecyclerView;
	private SwipeRefreshLayout mRefreshLayout;
	/**
	 * Created without data in onFirstActivityCreated, then filled, emptied or given an error row
	 * by the load and unfavorite handlers.
	 */
	private TeacherFavoriteAdapter mFavoriteAdapter = null;
	/**
	 * Hold the most recently started operations; onHttpOperationFinished matches results against
	 * them by identity, and onDestroy cancels both.
	 */
	private FavoriteListOperation mFavoriteListOperation = null;
	private FavoriteTeacherOperation mFavoriteTeacherOperation = null;
	private ProgressDialog mProgressDialog = null;

	@Override
	protected void onFirstActivityCreated(Bundle savedInstanceState) {
		mRefreshLayout = (SwipeRefreshLayout) getRootView().findViewById(R.id.teacher_favorite_refresh_layout);
		mRecyclerView = (RecyclerView) getRootView().findViewById(R.id.teacher_favorite_recycler_view);

		//set pull to refresh layout
		mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				getTeacherList();
			}
		});
		mRefreshLayout.setVisibility(View.VISIBLE);

		//set recyclerView
		mRecyclerView.setHasFixedSize(true);
		// use a linear layout manager
		RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
		mRecyclerView.setLayoutManager(layoutManager);
		// specify an adapter
		mFavoriteAdapter = new TeacherFavoriteAdapter(null);
		mFavoriteAdapter.setOnItemClickListener(this);
		mFavoriteAdapter.setOnItemLongClickListener(this);
		// add divider to RecyclerView
		mRecyclerView.addItemDecoration(new RecycleViewDivider(getResources().getDrawable(R.color.color_dividers),
				ViewTools.getDividerHeight(getActivity())));

		mRecyclerView.setItemAnimator(new DefaultItemAnimator());
		mRecyclerView.setAdapter(mFavoriteAdapter);

		//show pull to refresh progress bar
		mRefreshLayout.postDelayed(new Runnable() {
			public void run() {
				// The refresh spinner is shown 400 ms after setup; the isAdded check stops this
				// posted task from starting a load once the fragment has left its activity.
				if (isAdded()) {
					mRefreshLayout.setRefreshing(true);
					getTeacherList();
				}
			}
		}, 400);

		//register data change observer
		DriveApplication.getApplication().registerTeacherObserver(this);
	}

	@Override
	protected int getRootViewLayout() {
		return R.layout.fragment_teacher_favorite;
	}

	private void getTeacherList() {
		// When checkIsRunning returns true for the current list operation, no new request is made,
		// so the swipe, retry, observer and delayed start cannot stack loads; otherwise a fresh
		// operation replaces the field.
		if (!checkIsRunning(mFavoriteListOperation, "正在加载请稍后...")) {
			mFavoriteListOperation = FavoriteListOperation.create();
			mFavoriteListOperation.addOperationListener(this);
			mFavoriteListOperation.start();
		}
	}

	@SuppressWarnings("unchecked")
    private void getTeacherListFinished(OperationResult result) {
		// A successful result whose data is not an ArrayList, or is an empty list, shows the
		// empty-favorites state. A failure that carries an error object adds its message to the
		// toast, and both failure branches put a retry row in the adapter.
		if (result != null && result.succ) {
			ArrayList<Teacher> teachers = null;
			if (result.data instanceof ArrayList) {
				teachers = (ArrayList<Teacher>) result.data;
			}

			if (teachers != null && teachers.size() > 0) {
				mFavoriteAdapter.setNewData(teachers);
			} else {
				setNoFavoriteData();
				mFavoriteAdapter.notifyDataSetChanged();
			}

		} else if (result != null && result.error != null) {
			toast("数据获取失败，" + result.error.msg);
			setErrorMsg("数据获取失败，点击重试");
		} else {
			toast("数据获取失败");
			setErrorMsg("数据获取失败，点击重试");
		}

		//close progress bar
		mRefreshLayout.setRefreshing(false);
	}

    @Override
    public void onDestroy() {
        if (mFavoriteAdapter != null) {
			mFavoriteAdapter.releaseAdapter();
        }
        DriveApplication.getApplication().unregisterTeacherObserver(this);
		cancelIfRunning(mFavoriteTeacherOperation);
		cancelIfRunning(mFavoriteListOperation);
        super.onDestroy();
    }

	@Override
	public void onItemClick(int position, Object data) {
		if (data instanceof Teacher) {
			Teacher teacher = (Teacher) data;
			launchFragment(TeacherCourseFragment.newInstance(teacher));
		}
	}

	@Override
	public void onItemLongClick(int position, final Object data) {
		if (data instanceof Teacher) {
			new MaterialDialog.Builder(getActivity()).title("提示").items(
					R.array.favorite_action).itemsCallback(new MaterialDialog.ListCallback() {
				@Override
				public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
					// which indexes R.array.favorite_action: 0 reuses onItemClick to open the
					// teacher's courses, 1 asks to confirm the unfavorite, and any other index
					// does nothing.
					switch (which) {
						case 0:
							onItemClick(position, data);
							break;
						case 1:
							unFavorite((Teacher) data);
							break;
						default:
							break;
					}
				}
			}).show();
		}
	}

	@Override
	public void onHttpOperationFinished(BaseHttpOperation operation, OperationResult result) {
		// Because of the identity checks, a finish from an operation no longer held in either
		// field is ignored.
		if (operation == mFavoriteListOperation) {
			getTeacherListFinished(result);
		} else if (operation == mFavoriteTeacherOperation){
			// The teacher attached with setObject in doUnFavorite tells the handler which row to
			// remove.
			Object object = mFavoriteTeacherOperation.getObject();
			if (object instanceof Teacher) {
				unFavoriteFinished(result, (Teacher) object);
			}
		}
	}

	private void unFavorite(final Teacher teacher) {
		new MaterialDialog.Builder(getActivity())
				.title(R.string.prompt)
				.content("确定取消收藏教练：" + teacher.name)
				.positiveText(R.string.ok)
				.negativeText(R.string.cancel)
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
						doUnFavorite(teacher);
					}
				})
				.show();
	}

	private void doUnFavorite(Teacher teacher)
	{
		mProgressDialog = ProgressDialog.showProgress(getActivity(), "正在操作，请稍后...");

		// false is passed along with the teacher id, and the teacher itself is attached so the
		// finish handler can find its row.
		mFavoriteTeacherOperation = FavoriteTeacherOperation
				.create(teacher.id, false);
		mFavoriteTeacherOperation.addOperationListener(this);
		mFavoriteTeacherOperation.setObject(teacher);
		mFavoriteTeacherOperation.start();
	}

	private void unFavoriteFinished(OperationResult result, Teacher teacher) {
		// The progress dialog is closed first, whatever the result.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}

		if (result != null && result.succ) {
			toast("已取消");
			// Only that row is removed instead of reloading the list; removing the last row
			// switches the list to the empty text.
			mFavoriteAdapter.remove(teacher);
			if (mFavoriteAdapter.getData().size() == 0) {
				setNoFavoriteData();
			}
		} else if (result != null && result.error != null) {
			toast("取消失败，" + result.error.msg);
		} else {
			toast("取消失败");
		}
	}

	private void setNoFavoriteData() {
		// Rows are cleared first so the empty text replaces any stale list.
		mFavoriteAdapter.clearAllData();
		mFavoriteAdapter.setEmptyText(getActivity(), "您还未收藏任何教练");
	}

    private void setErrorMsg(String msg) {
        mFavoriteAdapter.clearAllData();
        mFavoriteAdapter.setErrorMsg(getActivity(), msg, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry click sets the spinner itself, because no swipe gesture started it.
                mRefreshLayout.setRefreshing(true);
                getTeacherList();
            }
        });
    }

	@Override
	public void onDataChanged(int action, Teacher object) {
		// The action code is ignored and any change reloads the whole list; nothing happens once
		// the fragment has no activity.
		if (getActivity() != null) {
			//show pull to refresh progress bar
			mRefreshLayout.setRefreshing(true);
			getTeacherList();
		}
	}
}
