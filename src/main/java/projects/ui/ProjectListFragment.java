/*
 * Shows a searchable, paged, pull-to-refresh list of projects from the shared ProjectsRepository
 * and turns a tap into a project selection for MainActivity. onCreateView resets the repository,
 * registers this fragment as its listener and starts a search. The repository answers through
 * onComplete, onError or onCancel, which update the list, empty text, footer and action bar count.
 * A tapped project is stored in the static selectedProject; if it has subprojects a
 * SubprojectLoader runs and its dialog comes back through onSubprojectSelected, otherwise
 * openSubproject runs at once.
 */
package projects.ui;

import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.core.UserSession;

import app.projects.Project;
import app.projects.ProjectSelection;
import app.projects.ProjectsRepository;
import app.projects.Subproject;

import app.upload.SwipeScrollListener;
import app.upload.UploadCallback;

import app.adapter.DataListFragment;

import control_systems.docq.R;

import sysarix.e_follow.controller.main.ContentListFragment;
import sysarix.e_follow.controller.main.MainActivity;
import sysarix.e_follow.controller.main.NavigationActivity;

public class ProjectListFragment extends ContentListFragment
    implements UploadCallback, DataListFragment {

  private SwipeRefreshLayout swipeRefresh;
  private ListView listView;
  private View loadingFooter;
  private ProjectListAdapter adapter;
  private TextView errorView;
  private ProjectsRepository projectRepository;
  private ProjectsRepository savedProjectRepository;
  private String searchQuery = "";
  private String emptyMessage;
  private String timeoutMessage;
  private UserSession session;

  /**
   * The no-argument constructor lets the framework re-create the fragment.
   */
  public ProjectListFragment() {
  }

  public ProjectListFragment(NavigationActivity navigationActivity) {
    super(navigationActivity);
  }

  /**
   * Hand the selected project and sub-project over to the activity and open
   * the next section
   *
   * @param subproject Selected subproject
   */
  private void openSubproject(Subproject subproject) {
    MainActivity activity;
    // requireActivity throws when the fragment is detached, and the cast throws when the host is
    // not a MainActivity; either case drops the selection.
    try {
      activity = (MainActivity) requireActivity();
    } catch (Exception ignore) {
      return;
    }

    if (activity == null) {
      return;
    }

    // A null selectedProject, as after the "none" action, clears the selection instead of building
    // one; subproject is null for a project without subprojects.
    activity.applySelectedProject((selectedProject == null)
                                  ? null
                                  : new ProjectSelection(selectedProject, subproject));

    // Section 1 opens when the session has no account info, section 0 otherwise.
    activity.openSection((session.accountInfo == null)
                         ? 1
                         : 0);
  }

  private void applySearchQuery(String query) {
    // Submitting the same query twice, for example "abc" then "abc", loads nothing; a new query
    // clears the loaded items so results do not mix with the previous search.
    if (query.equals(searchQuery)) {
      return;
    }

    projectRepository.clear();
    searchQuery = query;
    loadProjects(query);
  }

  private void setupList(LayoutInflater inflater, View view) {
    listView = view.findViewById(R.id.listView_projects);

    // The footer is added before setAdapter, which older ListView versions require; onComplete
    // removes it once every project is loaded.
    loadingFooter = inflater.inflate(R.layout.loading_item, listView, false);
    listView.addFooterView(loadingFooter);
    // The adapter starts with the repository's current items, and onComplete hands it the list
    // again after each load.
    adapter = new ProjectListAdapter(requireActivity(),
                                     R.layout.fragment_project_list_item,
                                     projectRepository.getItems());
    adapter.setListener(this);
    listView.setAdapter(adapter);
    listView.setOnScrollListener(new SwipeScrollListener(swipeRefresh));
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> adapterView,
                              View view,
                              int position,
                              long id) {
        MainActivity activity;
        Project project;

        try {
          // Any exception from the row lookup or from getting the activity ends the click without
          // a selection.
          project = (Project) projectRepository.getItem(position);
          activity = (MainActivity) requireActivity();
        } catch (Exception e) {
          activity = null;
          project = null;
        }

        if (activity == null || project == null) {
          return;
        }

        // Stored before subprojects load, because openSubproject reads it later when the dialog's
        // pick arrives.
        selectedProject = project;

        if (project.hasSubprojects()) {
          // We must pick a sub-project
          new SubprojectLoader(project, ProjectListFragment.this).load();
        } else {
          openSubproject(null);
        }
      }
    });

    listView.setOnScrollListener(new AbsListView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(AbsListView view, int scrollState) {
      }

      @Override
      public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Pull-to-refresh only while the list starts at its first item
        swipeRefresh.setEnabled(firstVisibleItem == 0);
      }
    });
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();

    // The "none" action clears the stored project, so openSubproject passes a null selection to
    // the activity.
    if (id == R.id.project_list_action_none) {
      selectedProject = null;
      openSubproject(null);
      return true;
    } else {
      return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public AbsListView getListView() {
    return listView;
  }

  @Override
  public TextView getEmptyTextView() {
    return errorView;
  }

  @Override
  public int getTitleStringId() {
    return R.string.project_list_title;
  }

  @Override
  public void onStop() {
    super.onStop();

    swipeRefresh.clearAnimation();
  }

  /**
   * Both error and cancel stop the refresh spinner; an error shows the timeout text and a cancel
   * shows the empty-list text.
   */
  @Override
  public void onError() {
    swipeRefresh.setRefreshing(false);
    showEmptyMessage(timeoutMessage);
  }

  @Override
  public void onCancel() {
    swipeRefresh.setRefreshing(false);
    showEmptyMessage(emptyMessage);
  }

  /**
   * With 45 projects in total and 20 loaded, the next page is requested with the current query; at
   * 45 of 45 nothing happens.
   */
  @Override
  public void onAction() {
    // The last row asks for the next page only while not all projects are loaded.
    if (projectRepository.getCount() < projectRepository.getTotal())
      loadProjects(searchQuery);
  }

  private void setupSearch(final Menu menu) {
    SearchManager searchManager = (SearchManager) requireActivity().getSystemService(Context.SEARCH_SERVICE);
    MenuItem searchItem = menu.findItem(R.id.project_list_action_search);

    searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
      // Collapsing the search restores the repository saved on expand; it is the shared one the
      // search changed, so the unfiltered list is loaded again.
      @Override
      public boolean onMenuItemActionCollapse(MenuItem item) {
        projectRepository = savedProjectRepository;
        applySearchQuery("");
        return true;
      }

      @Override
      public boolean onMenuItemActionExpand(MenuItem item) {
        savedProjectRepository = projectRepository;
        return true;
      }
    });

    final SearchView searchView = (SearchView) searchItem.getActionView();
    // An unlimited maximum width lets the expanded search view use the whole action bar.
    searchView.setMaxWidth(Integer.MAX_VALUE);

    searchView.setQueryHint(getString(R.string.project_list_action_search));

    // Connects the view to the activity's searchable configuration obtained from SearchManager.
    searchView.setSearchableInfo(searchManager.getSearchableInfo(requireActivity().getComponentName()));
    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

      // Returning false keeps the SearchView's default submit handling; only a submitted query
      // reloads the list, and typing alone does not filter it.
      public boolean onQueryTextSubmit(String query) {
        applySearchQuery(query);
        return false;
      }

      public boolean onQueryTextChange(String query) {
        return false;
      }
    });
  }

  @Override
  public void onComplete() {
    swipeRefresh.setRefreshing(false);
    // Re-enables the list that onRefresh disabled.
    listView.setEnabled(true);

    int countAll = projectRepository.getTotal();
    int count = projectRepository.getCount();

    // A load with no projects shows the empty message in place of the list.
    if (count < 1) {
      showEmptyMessage(emptyMessage);
    } else {
      showList();
    }

    // With 45 total, a count of 45 removes the footer and a count of 20 keeps it for the next
    // page; removing a footer that is already gone leaves the list unchanged.
    if (count == countAll) {
      listView.removeFooterView(loadingFooter);
    }

    // The adapter gets the repository's current item list and redraws.
    adapter.setItems(projectRepository.getItems());
    adapter.notifyDataSetChanged();

    /* Update the items count shown in the screen */
    ActionBar activityBar = ((MainActivity) requireActivity()).getSupportActionBar();
    // The title shows the loaded count, not the total: with 20 of 45 loaded, the title text is
    // followed by " (20)"; the cast needs a MainActivity host.
    if (activityBar != null) {
      activityBar.setTitle(getString(getTitleStringId()) +
          " (" + count + ")");
    }
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.project_list, menu);
    // The "none" action is offered only when projects are enabled for the session but not
    // mandatory.
    menu.findItem(R.id.project_list_action_none)
        .setVisible(session.isProjectsEnabled() &&
            !session.isProjectsMandatory());
    setupSearch(menu);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    session = UserSession.getInstance();
    View view = inflater.inflate(R.layout.fragment_project_list, container, false);

    emptyMessage = getString(R.string.project_list_empty);
    timeoutMessage = getString(R.string.error_timeout);
    // The repository is a shared singleton: reset drops state from an earlier screen, and the
    // listener is set before the first search so its callbacks reach this fragment.
    projectRepository = ProjectsRepository.getInstance();
    projectRepository.reset();
    projectRepository.setListener(this);
    searchQuery = "";

    errorView = view.findViewById(R.id.project_list_error);

    // setupRefresh must run before setupList, because setupList's scroll listeners use
    // swipeRefresh.
    setupRefresh(view);
    setupList(inflater, view);
    loadProjects(searchQuery);

    return view;
  }

  @Override
  public void onDestroyView() {
    // The shared repository stops calling back into this fragment; onCreateView sets it again.
    projectRepository.setListener(null);
    super.onDestroyView();
  }

  /**
   * The first load, later pages, new queries and refreshes all go through the repository's search
   * with the given query.
   */
  private void loadProjects(String searchQuery) {
    projectRepository.search(searchQuery);
  }

  /**
   * Called from the SubprojectLoader dialog callback with the picked subproject.
   */
  public void onSubprojectSelected(Subproject subproject) {
    openSubproject(subproject);
  }

  private void setupRefresh(View view) {
    swipeRefresh = view.findViewById(R.id.project_list_swipe_container);
    swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      public void onRefresh() {
        // The list stays disabled until onComplete; clearing first drops the loaded items before
        // the reload with the current query.
        swipeRefresh.setRefreshing(true);
        ProjectListFragment.this.listView.setEnabled(false);
        projectRepository.clear();
        loadProjects(searchQuery);
      }
    });
  }

  /**
   * Static, so the chosen project is shared by all instances and outlives this fragment's views;
   * the item click, the "none" action and openSubproject read or write it.
   */
  private static Project selectedProject;
}
