/*
 * Shows a server picker with a column of server groups and a list of servers, using a vertical or
 * horizontal layout chosen by the inherited orientation check. Data arrives through the static
 * setters or through the listener registered by bindIListener. It is kept in two TreeMaps ordered
 * by descending ID and copied into ArrayAdapters by recoveryDataGroup and recoveryDataServer.
 * Clicking a group requests that group's servers from GameModel; history and recommend are two
 * built-in negative IDs. Clicking a server hands it to SDKFrameServer and switches to that screen.
 * The stored maps outlive each hide, while views and adapters are dropped in onHide and rebuilt on
 * the next create, so each show refills them from the maps.
 */
package com.brinofen.msdk.frame;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brinofen.msdk.ISDKResult;
import com.brinofen.msdk.R;
import com.brinofen.msdk.SDKCode;
import com.brinofen.msdk.SDKServer;
import com.brinofen.msdk.core.SDKAPIListener;
import com.brinofen.msdk.frame.utils.TextViewUtil;
import com.brinofen.msdk.model.GameModel;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class SDKFrameServerList extends SDKFrameBasic {
    /**
     * Built-in group IDs are negative so they cannot clash with the positive group IDs that
     * showServerList accepts; onSelectGroup routes these two to the recent and recommended
     * requests instead.
     */
    public static final int GROUP_HISTORY = -1;
    public static final int GROUP_RECOMMEND = -2;

    /**
     * Servers per row in the horizontal layout. recoveryDataServer closes a row once it holds this
     * many, and each row view inflates this many cells, so both sides agree.
     */
    private static final int m_hServerMaxColumn = 2;

    /**
     * Single shared instance; every static entry point below does nothing while it is null.
     */
    private static SDKFrameServerList m_instance = null;

    private ImageView m_buttonClose;
    private ListView m_serverGroup;
    private ListView m_serverList;

    //选中的分区ID
    private int m_selectGroup;
    //选中的服务器ID
    private int m_selectServer;
    //分区分组列表
    private TreeMap<Integer, String>            m_mapGroup;

    //服务器列表
    private TreeMap<Integer, SDKServer> m_mapServer;
    //分区分组显示列表控件适配器
    private ArrayAdapter<AdapterGroup> m_hAdapterGroup = null;
    //服务器列表显示控件适配器
    private ArrayAdapter<hAdapterServer> m_hAdapterServer = null;
    //分区分组显示列表控件适配器
    private ArrayAdapter<AdapterGroup> m_vAdapterGroup = null;
    //服务器列表显示控件适配器
    private ArrayAdapter<AdapterServer> m_vAdapterServer = null;

    /**
     * Created once by bindIListener and reused for every request; new requests are skipped while
     * SDKAPIListener reports it as listening.
     */
    private ISDKResult m_listener;

    public static SDKFrameServerList getInstance() {
        return m_instance;
    }

    //显示
    public static void show() {
        if (m_instance != null) {
            m_instance.setShow();
        }
    }

    //隐藏
    public static void hide() {
        if (m_instance != null) {
            m_instance.setHide();
        }
    }

    //创建实例
    public static void instantiate(Activity activity) {
        // An existing instance is kept and only re-initialized with the new activity;
        // createMapData leaves existing maps in place, so stored groups and servers survive.
        if (m_instance == null) {
            m_instance = new SDKFrameServerList();
        }
        m_instance.initialize(activity);
    }

    //释放实例
    public static void uninstantiate() {
        // The hide is forced before the reference is dropped, so a visible panel is taken down
        // while it can still be reached.
        if (m_instance != null) {
            //首先强制隐藏
            m_instance.setHide();
        }
        m_instance = null;
    }

    //设置当前选中服务器
    public static void setSelectServer(int sid) {
        if (m_instance != null) {
            // Only stores the ID; the highlight follows when server cells are next bound in
            // updateViewServer.
            m_instance.m_selectServer = sid;
        }
    }

    //设置服务器列表(列表为空时不选中任何分区)
    public static void setServerList(int gid, Map<Integer, SDKServer> mapServer) {
        if (m_instance != null) {
            // A null or empty list resets the group selection to 0, which showServerList rejects
            // because it needs a positive group. The entries are copied into the panel's own map
            // rather than kept.
            m_instance.m_selectGroup = (mapServer == null || mapServer.isEmpty()) ? 0 : gid;
            m_instance.refreshServerList(mapServer);
        }
    }

    //设置服务器分区数据
    public static void setServerGroup(Map<Integer, String> mapGroup) {
        if (m_instance != null) {
            m_instance.refreshGroup(mapGroup);
        }
    }

    @Override
    public void initialize(Activity activity) {
        super.initialize(activity);
        // The maps are created only when absent, so re-initializing keeps the data already stored.
        createMapData();
    }

    @Override
    protected boolean onCreate() {
        // Builds only the layout matching the current orientation; each builder also rechecks it
        // and returns false otherwise.
        return (isVertical() ? onCreateVertical() : onCreateHorizontal());
    }

    @Override
    protected void onShow() {
        // Refills the adapters from the stored maps; adapters that were never built are skipped by
        // both methods.
        recoveryDataGroup();
        recoveryDataServer();
    }

    @Override
    protected void onHide() {
        // Drops views and adapters so the next create builds new ones for whichever orientation
        // applies; the data maps and both selections are left untouched.
        m_buttonClose = null;

        if (m_serverGroup != null) {
            m_serverGroup.setAdapter(null);
        }
        if (m_serverList != null) {
            m_serverList.setAdapter(null);
        }
        m_serverGroup = null;
        m_serverList = null;

        if (m_hAdapterGroup != null) {
            m_hAdapterGroup.clear();
        }
        if (m_hAdapterServer != null) {
            m_hAdapterServer.clear();
        }

        m_hAdapterGroup = null;
        m_hAdapterServer = null;


        if (m_vAdapterGroup != null) {
            m_vAdapterGroup.clear();
        }
        if (m_vAdapterServer != null) {
            m_vAdapterServer.clear();
        }

        m_vAdapterGroup = null;
        m_vAdapterServer = null;
    }

    @Override
    protected void onOrientation(boolean vertical) {
        // A hide followed by a show recreates the panel, letting onCreate pick the layout for the
        // new orientation and onShow refill it.
        setHide();
        setShow();
    }

    //创建垂直界面
    private boolean onCreateVertical() {
        boolean ret = false;
        if (isVertical()) {
            View layout = setLayout(R.layout.ui_sdk_frame_server_list_vertical);
            if (layout != null) {
                bindView();
                ret = true;
            }
        }
        return ret;
    }

    //创建水平界面
    private boolean onCreateHorizontal() {
        boolean ret = false;
        if (isVertical() == false) {
            View layout = setLayout(R.layout.ui_sdk_frame_server_list_horizontal);
            if (layout != null) {
                bindView();
                ret = true;
            }
        }
        return ret;
    }

    private void bindView() {
        if (m_layout != null) {
            // The close button returns to SDKFrameServer without choosing a server.
            m_buttonClose = this.m_layout.findViewById(R.id.imageButton_close);
            m_buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hide();
                    SDKFrameServer.show();
                }
            });

            m_serverGroup = this.m_layout.findViewById(R.id.group_sg);
            m_serverList = this.m_layout.findViewById(R.id.group_s);

            // Only the adapter pair for the active orientation is built; the other pair stays null
            // and every update skips it.
            if (isVertical()) {
                buildAdapterVertical();
            }
            else {
                buildAdapterHorizontal();
            }
        }
    }

    //加载垂直界面时构建适配器
    private void buildAdapterVertical() {
        //构建服务器分区与服务器列表适配器
        if (isVertical()) {
            if (m_vAdapterGroup == null && m_serverGroup != null) {
                // Items report disabled so the ListView's own item clicks are not used; each row
                // view carries its own click listener instead.
                m_vAdapterGroup = new ArrayAdapter<AdapterGroup>(m_activity, R.layout.ui_sdk_item_server_group_vertical, R.id.text_group) {
                    @Override
                    public boolean isEnabled(int position) {
                        return false;
                    }
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        if (convertView == null) {
                            // super.getView inflates the row and writes the item's toString into
                            // text_group, which updateViewGroup then overwrites. The listener is
                            // attached only on first inflation. Because it reads the ID from the
                            // view tag, a recycled view still reports the right group after
                            // rebinding.
                            convertView = super.getView(position, convertView, parent);
                            convertView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    onSelectGroup(view);
                                }
                            });
                        }
                        if (convertView != null) {
                            updateViewGroup(convertView, getItem(position));
                        }
                        return convertView;
                    }
                };
                // The null check in the condition attaches the adapter only once, so a second bind
                // does not replace a live adapter.
                m_serverGroup.setAdapter(m_vAdapterGroup);
            }
            if (m_vAdapterServer == null && m_serverList != null) {
                // Same scheme as the group adapter, but with one server per row: text_name is
                // filled by updateViewServer, and the click is resolved through the tag set on
                // each bind.
                m_vAdapterServer = new ArrayAdapter<AdapterServer>(m_activity, R.layout.ui_sdk_item_server_vertical, R.id.text_name) {
                    @Override
                    public boolean isEnabled(int position) {
                        return false;
                    }
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        if (convertView == null) {
                            convertView = super.getView(position, convertView, parent);
                            convertView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    onSelectServer(view);
                                }
                            });
                        }
                        if (convertView != null) {
                            updateViewServer(convertView, getItem(position));
                        }
                       return convertView;
                    }
                };
                m_serverList.setAdapter(m_vAdapterServer);
            }
        }
    }

    //加载水平界面时构建适配器
    private void buildAdapterHorizontal() {
        if (isVertical() == false) {
            //构建服务器分区适配器
            if (m_hAdapterGroup == null && m_serverGroup != null) {
                m_hAdapterGroup = new ArrayAdapter<AdapterGroup>(m_activity, R.layout.ui_sdk_item_server_group_horizontal, R.id.text_group) {
                    @Override
                    public boolean isEnabled(int position) {
                        return false;
                    }
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        if (convertView == null) {
                            convertView = super.getView(position, convertView, parent);
                            convertView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    onSelectGroup(view);
                                }
                            });
                        }
                        if (convertView != null) {
                            updateViewGroup(convertView, getItem(position));
                        }
                        return convertView;
                    }
                };
                m_serverGroup.setAdapter(m_hAdapterGroup);
            }
            //构建服务器列表适配器(每行显示多列服务器)
            if (m_hAdapterServer == null && m_serverList != null) {
                // Resource 0 is never inflated because getView builds every row itself; each item
                // is a hAdapterServer holding up to m_hServerMaxColumn servers.
                m_hAdapterServer = new ArrayAdapter<hAdapterServer>(m_activity, 0) {
                    LayoutInflater inflate = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    @Override
                    public boolean isEnabled(int position) {
                        return false;
                    }
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        if (convertView == null) {
                            // A new row is a horizontal LinearLayout holding m_hServerMaxColumn
                            // inflated cells, each of which clicks through onSelectServer using
                            // the ID in its tag.
                            LinearLayout linearLayout = new LinearLayout(getContext());
                            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                            for (int i = 0; i < m_hServerMaxColumn; ++i) {
                                View itemView = inflate.inflate(R.layout.ui_sdk_item_server_horizontal, parent, false);
                                if (itemView != null) {
                                    itemView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            onSelectServer(view);
                                        }
                                    });
                                    linearLayout.addView(itemView);
                                }
                            }
                            convertView = linearLayout;
                        }
                        if (convertView != null && convertView instanceof ViewGroup) {
                            ViewGroup rootGroup = (ViewGroup)convertView;
                            hAdapterServer row = getItem(position);
                            for (int i = 0; i < rootGroup.getChildCount(); ++i) {
                                // Cells past the end of the row's list get null and are hidden.
                                // With 13 servers and 2 columns, the last row holds one server, so
                                // its second cell is set GONE.
                                updateViewServer(rootGroup.getChildAt(i), ((row.list.size() <= i) ? null : row.list.get(i)));
                            }
                        }
                        return convertView;
                    }
                };
                m_serverList.setAdapter(m_hAdapterServer);
            }
        }
    }

    private void updateViewGroup(View view, AdapterGroup group) {
        if (view != null && group != null) {
            TextView label = view.findViewById(R.id.text_group);
            if (label != null) {
                TextViewUtil.setText(label, group.name);
            }
            // The tag carries the group ID read back by onSelectGroup. The highlight is recomputed
            // on every bind, so a recycled view does not keep a stale background.
            view.setTag(group.id);
            setSelectGroup(view, m_selectGroup == group.id);
        }
    }

    private void updateViewServer(View view, AdapterServer server) {
        if (view != null) {
            if (server == null) {
                // A null server hides the cell; this is how a partial horizontal row shows fewer
                // cells.
                view.setVisibility(View.GONE);
            }
            else {
                TextView label = view.findViewById(R.id.text_name);
                if (label != null) {
                    TextViewUtil.setText(label, server.name);
                }
                ImageView image = view.findViewById(R.id.image_state);
                if (image != null) {
                    image.setImageResource(getServerStateResID(server.state));
                }
                // The tag carries the server ID that onSelectServer uses to look up the SDKServer
                // in m_mapServer.
                view.setTag(server.id);
                view.setVisibility(View.VISIBLE);
                setSelectServer(view, m_selectServer == server.id);
            }
        }
    }

    //选中分区回调函数
    private void onSelectGroup(View view) {
        if (view != null) {
            Object object = view.getTag();
            // A missing or non-Integer tag reads as 0.
            int sgid = (object != null && object instanceof Integer) ? ((Integer)object).intValue() : 0;
            // Clicking the group that is already selected sends no new request, and while a list
            // request is pending the selection stays, so the list always matches the selected group.
            if (m_selectGroup != sgid && !SDKAPIListener.listening(m_listener)) {
                m_selectGroup = sgid;
                // Only the rows currently attached to the ListView are repainted here; rows
                // scrolled into view later get their highlight from m_selectGroup in
                // updateViewGroup.
                for (int i = 0; i < m_serverGroup.getChildCount(); ++i) {
                    View child = m_serverGroup.getChildAt(i);
                    setSelectGroup(child, child == view);
                }
                if (m_selectGroup == GROUP_HISTORY) {           //最近登录服务器
                    showHistoryList();
                }
                else if (m_selectGroup == GROUP_RECOMMEND) {    //推荐服务器
                    showRecommendList();
                }
                else {                                          //正常服务器列表
                    // Any other ID goes to showServerList, which ignores IDs of 0 or below.
                    showServerList();
                }
            }
        }
    }

    //选中服务器回调函数
    private void onSelectServer(View view) {
        if (view != null) {
            Object object = view.getTag();
            int sid = (object != null && object instanceof Integer) ? ((Integer) object).intValue() : 0;
            // A tag of 0 or below is ignored, so nothing is handed to SDKFrameServer.
            if (sid > 0) {
                //设置当前选中服务器
                SDKFrameServer.setSelectServer(m_mapServer.get(sid));
                //显示服务器界面
                SDKFrameServer.show();
                //隐藏当前界面
                this.hide();
            }
        }
    }

    /*** 设置和取消设置分区
     * @param: view   设置分区的View
     * @param: select 是否选中
     */
    private void setSelectGroup(View view, boolean select) {
        if (view != null) {
            view.setBackgroundResource(select ? R.mipmap.sdk_server_group_selected : R.mipmap.sdk_server_group_unselected);
        }
    }

    /*** 设置和取消设置服务器
     * @param: view   设置服务器的View
     * @param: select 是否选中
     */
    private void setSelectServer(View view, boolean select) {
        if (view != null) {
            view.setBackgroundResource(select ? R.mipmap.sdk_server_selected : R.mipmap.sdk_server_unselected);
        }
    }

    //显示登录过的服务区列表
    public void showHistoryList() {
        // Skipped while the listener is still listening, so repeated clicks do not stack requests;
        // the reply arrives through onRecentServer.
        if (SDKAPIListener.listening(m_listener) == false) {
            bindIListener();
            GameModel.getRecentServer();
        }
    }

    //显示推荐服务器列表
    public void showRecommendList() {
        // Same guard as the history request; the reply arrives through onRecommendServer.
        if (SDKAPIListener.listening(m_listener) == false) {
            bindIListener();
            GameModel.getRecommendServer();
        }
    }

    //显示选中分区的服务器列表
    public void showServerList() {
        // Only positive group IDs are requested; the reply arrives through onServerList.
        if (m_selectGroup > 0) {
            if (SDKAPIListener.listening(m_listener) == false) {
                bindIListener();
                GameModel.getServerList(m_selectGroup);
            }
        }
    }

    //构建常规显示的分区信息(最近登录、推荐服务器)
    private void buildBasicGroup() {
        // Both adapters get the same two entries first, so history and recommend always head the
        // group list, ahead of the stored groups.
        if (m_hAdapterGroup != null) {
            m_hAdapterGroup.add(new AdapterGroup(GROUP_HISTORY,     m_activity.getString(R.string.sdk_server_group_history)));
            m_hAdapterGroup.add(new AdapterGroup(GROUP_RECOMMEND,   m_activity.getString(R.string.sdk_server_group_recommend)));
        }
        if (m_vAdapterGroup != null) {
            m_vAdapterGroup.add(new AdapterGroup(GROUP_HISTORY,     m_activity.getString(R.string.sdk_server_group_history)));
            m_vAdapterGroup.add(new AdapterGroup(GROUP_RECOMMEND,   m_activity.getString(R.string.sdk_server_group_recommend)));
        }
    }

    //返回恢复分区数据(初始化一些默认分区信息，比如最近登录，推荐服务器，然后把列表里分区数据插入在默认数据后面)
    private void recoveryDataGroup() {
        if (m_vAdapterGroup != null) {
            // Clearing first means repeated shows or refreshes do not append duplicate groups.
            m_vAdapterGroup.clear();
        }
        if (m_hAdapterGroup != null) {
            m_hAdapterGroup.clear();
        }
        buildBasicGroup();
        if (m_mapGroup != null && m_mapGroup.isEmpty() == false) {
            // Entries come out of the TreeMap in descending ID order. For groups 1 to 20, the list
            // reads history, recommend, 20, 19, down to 1. Each AdapterGroup object is shared by
            // both adapters.
            for (Map.Entry<Integer, String> item : m_mapGroup.entrySet()) {
                AdapterGroup group = new AdapterGroup(item.getKey(), item.getValue());
                if (m_vAdapterGroup != null) {
                    m_vAdapterGroup.add(group);
                }
                if (m_hAdapterGroup != null) {
                    m_hAdapterGroup.add(group);
                }
            }
            if (m_hAdapterGroup != null) {
                m_hAdapterGroup.notifyDataSetChanged();
            }
            if (m_vAdapterGroup != null) {
                m_vAdapterGroup.notifyDataSetChanged();
            }
        }
    }

    //返回恢复服务器列表数据(根据列表初始化ListView)
    private boolean recoveryDataServer() {
        boolean rec = false;
        // Returns true only when an adapter exists and the map holds servers; the callers in this
        // class ignore the result.
        if (m_vAdapterServer != null || m_hAdapterServer != null) {
            if (m_vAdapterServer != null) {
                m_vAdapterServer.clear();
            }
            if (m_hAdapterServer != null) {
                m_hAdapterServer.clear();
            }
            if (m_mapServer != null && m_mapServer.isEmpty() == false) {
                hAdapterServer row = null;
                for (Map.Entry<Integer, SDKServer> item : m_mapServer.entrySet()) {
                    SDKServer server = item.getValue();
                    AdapterServer adapterItem = new AdapterServer(server.getSid(), server.getSname(), server.getState());
                    // A row is opened lazily when its first server arrives and closed after
                    // m_hServerMaxColumn entries. With IDs 5, 4 and 3, the rows are [5, 4] and
                    // [3], while the vertical adapter gets all three.
                    if (row == null && m_hAdapterServer != null) {
                        row = new hAdapterServer();
                        m_hAdapterServer.add(row);
                    }
                    if (row != null) {
                        row.list.add(adapterItem);
                    }
                    if (m_vAdapterServer != null) {
                        m_vAdapterServer.add(adapterItem);
                    }
                    if (row != null && row.list.size() >= m_hServerMaxColumn) {
                        row = null;
                    }
                }
                if (m_hAdapterServer != null) {
                    m_hAdapterServer.notifyDataSetChanged();
                }
                if (m_vAdapterServer != null) {
                    m_vAdapterServer.notifyDataSetChanged();
                }
                rec = true;
            }
        }
        return rec;
    }

    //创建TreeMap数据(按ID降序排列)
    private void createMapData() {
        if (m_mapGroup == null) {
            m_mapGroup = new TreeMap<Integer, String>(new Comparator<Integer>() {
                @Override
                public int compare(Integer id1, Integer id2) {
                    // The reversed comparison gives descending order using comparisons only, so no
                    // subtraction can overflow. Keys 1, 3 and 2 iterate as 3, 2, 1. A null key
                    // would throw on unboxing.
                    return id1 > id2 ? -1 : (id1 < id2 ? 1 : 0);
                }
            });
        }
        if (m_mapServer == null) {
            m_mapServer = new TreeMap<Integer, SDKServer>(new Comparator<Integer>() {
                @Override
                public int compare(Integer id1, Integer id2) {
                    return id1 > id2 ? -1 : (id1 < id2 ? 1 : 0);
                }
            });
        }
    }

    /*** 刷新分区分组信息
     * @param: mapGroup 分区分组信息
     */
    private void refreshGroup(Map<Integer, String> mapGroup) {
        if (m_mapGroup != null) {
            // The map is replaced rather than merged and is cleared even for null input, which
            // leaves only the two built-in groups after recoveryDataGroup.
            m_mapGroup.clear();
            if (mapGroup != null && mapGroup.isEmpty() == false) {
                m_mapGroup.putAll(mapGroup);
            }
            recoveryDataGroup();
        }
    }

    /*** 刷新服务器信息列表
     * @param: mapServer 服务器信息列表
     */
    private void refreshServerList(Map<Integer, SDKServer> mapServer) {
        if (m_mapServer != null) {
            // The map is cleared even for null input, so an empty reply empties the server list on
            // screen.
            m_mapServer.clear();
            if (mapServer != null && mapServer.isEmpty() == false) {
                m_mapServer.putAll(mapServer);
            }
            recoveryDataServer();
        }
    }

    private void bindIListener() {
        // The listener object is created once and registered again with SDKAPIListener on each
        // request.
        if (m_listener == null) {
            m_listener = new ISDKResult() {
                @Override
                public boolean onRecentServer(int code, String message, Map<Integer, SDKServer> serverList) {
                    switch (code) {
                        case SDKCode.NeedLogin:     //验证信息过期，引导用户重新登录
                            SDKReloginDialog.openDialog(m_activity);
                            break;
                        case SDKCode.Yes:  //获取服务器列表成功回调函数
                            // A successful reply replaces the whole server list, so the screen
                            // shows whichever reply arrived last.
                            refreshServerList(serverList);
                            break;
                        default:
                            // A null message prints as empty, followed by the numeric code.
                            SDKShowToast.showToast(m_activity, String.format("获取最近登录服务器失败！%s[code:%d]", ((message == null) ? "" : message), code));
                            break;
                    }
                    return true;
                }

                @Override
                public boolean onRecommendServer(int code, String message, Map<Integer, SDKServer> serverList) {
                    switch (code) {
                        case SDKCode.NeedLogin:     //验证信息过期，引导用户重新登录
                            SDKReloginDialog.openDialog(m_activity);
                            break;
                        case SDKCode.Yes:  //获取服务器列表成功回调函数
                            refreshServerList(serverList);
                            break;
                        default:
                            // Same failure handling as the recent-server reply, with its own
                            // message text.
                            SDKShowToast.showToast(m_activity, String.format("获取推荐服务器失败！%s[code:%d]", ((message == null) ? "" : message), code));
                            break;
                    }
                    return true;
                }

                @Override
                public boolean onServerList(int code, String message, Map<Integer, SDKServer> serverList) {
                    switch (code) {
                        case SDKCode.NeedLogin:     //验证信息过期，引导用户重新登录
                            SDKReloginDialog.openDialog(m_activity);
                            break;
                        case SDKCode.Yes:  //获取服务器列表成功回调函数
                            refreshServerList(serverList);
                            break;
                        default:
                            // Same failure handling as the other two replies, with its own message
                            // text.
                            SDKShowToast.showToast(m_activity, String.format("获取服务器列表失败！%s[code:%d]", ((message == null) ? "" : message), code));
                            break;
                    }
                    return true;
                }
            };
        }
        SDKAPIListener.put(m_listener);
    }

    private void testLayout() {
        // Fills 20 groups with IDs 1 to 20 and 13 servers with IDs 100 to 112. The horizontal
        // layout shows these servers as six full rows, from 112 down to 101, then a single-server
        // row holding 100.
        Map<Integer, String> mapGroup = new HashMap<Integer, String>();
        for (int i = 0; i < 20; ++i) {
            mapGroup.put(i + 1, String.format("%d 服务区组", i + 1));
        }
        refreshGroup(mapGroup);
        Map<Integer, SDKServer> mapServer = new HashMap<Integer, SDKServer>();
        for (int i = 100; i < 113; ++i) {
            SDKServer server = new SDKServer();
            server.setSid(i);
            server.setSname(String.format("服务%d", i));
            mapServer.put(i, server);
        }
        refreshServerList(mapServer);
    }

    public int getServerStateResID(Integer state) {
        int resid = 0;
        // A null state is treated as -1 and falls to the default maintenance icon, as does any
        // value other than 0, 1 or 2.
        switch ((state != null) ? state.intValue() : -1) {
            case 0:     //正常
                resid = R.mipmap.sdk_server_state_normal;
                break;
            case 1:     //热门
                resid = R.mipmap.sdk_server_state_hot;
                break;
            case 2:     //新（还未添加显示样式）
                break;
            default:    //维护
                resid = R.mipmap.sdk_server_state_maintain;
                break;
        }
        return resid;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    public static class AdapterGroup {
        public int id;
        public String name;

        public AdapterGroup() {
            id = 0;
            name = "";
        }

        public AdapterGroup(Integer id, String name) {
            // A null ID becomes 0; onSelectGroup routes 0 to showServerList, which then sends no
            // request.
            this.id = (id == null) ? 0 : id.intValue();
            this.name = name;
        }
    }
    public static class AdapterServer {
        public int id;
        public String name;
        public int state;

        public AdapterServer() {
            id = 0;
            name = "";
            state = 0;
        }

        public AdapterServer(Integer id, String name, Integer state) {
            this.id = (id == null) ? 0 : id.intValue();
            this.name = name;
            // A null state becomes 0, which getServerStateResID maps to the normal icon.
            this.state = (state == null) ? 0 : state.intValue();
        }
    }
    public static class hAdapterServer {
        /**
         * One horizontal row, holding up to m_hServerMaxColumn servers in the order
         * recoveryDataServer adds them.
         */
        public final List<AdapterServer> list = new ArrayList<AdapterServer>();
    }
}
