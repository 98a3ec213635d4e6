/*
 * Runs a list of numbered steps on an AsyncTask worker thread; the only defined step requests a
 * stream through ServerData_Reader and passes it to the aejob loader's InsertData. The step list
 * defaults to DL_AEJOB and can be replaced through the varargs constructor or set_do_process
 * before execute. When the loading dialog is enabled, onPreExecute shows it and fills the per-step
 * text table, and each step posts its number to a handler that swaps the dialog text. A failing
 * step appends a status map to result_list and sets a flag that stops the remaining steps.
 */
package MY_async;

import QuateRa.ServerData_Reader;
import QuateRa.fn_get_leo_aejob;

import MY_helper.Obj_web_response;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;

public class Async_data extends AsyncTask<Void, Void, Void> {
    //process enum
    final public static int DL_AEJOB = 5;

    private Context _context;
    private boolean _is_show_load_dialog = true;
    private ProgressDialog _loadingDialog = null;
    private boolean _stopAsyncNow = false;
    /**
     * Steps run in list order. The varargs constructor and set_do_process clear the list first, so
     * calling either with no arguments leaves no steps and doInBackground does nothing.
     */
    private final ArrayList<Integer> _GetDataProcessAryList = new ArrayList<Integer>(){{
        add(DL_AEJOB);
    }};
    /**
     * Filled only when the dialog is shown, which is also the only case in which the handler reads
     * it.
     */
    private HashMap<Integer, String> _processDialogStrHash = new HashMap<Integer, String>();
    /**
     * One map per failed step with keys status, error_msg and process; it is filled on the worker
     * thread, so read it after the task finishes.
     */
    public ArrayList<HashMap<String, Object>> result_list = new ArrayList<HashMap<String, Object>>();

    public Async_data(Context context) {
        _context = context;
    }

    public Async_data(Context context, boolean is_show_load_dialog) {
        _context = context;
        _is_show_load_dialog = is_show_load_dialog;
    }

    public Async_data(Context context, int... doProcess) {
        _context = context;
        _GetDataProcessAryList.clear();
        for(int taskIdent : doProcess) {
            _GetDataProcessAryList.add(taskIdent);
        }
    }

    /**
     * The setters return this so calls can chain; they take effect only before execute, since
     * onPreExecute and the steps read these fields.
     */
    public Async_data set_context(Context context) {
        _context = context;
        return this;
    }

    public Async_data set_show_loading_dialog(boolean is_show_load_dialog) {
        _is_show_load_dialog = is_show_load_dialog;
        return this;
    }

    public Async_data set_do_process(int... doProcess) {
        _GetDataProcessAryList.clear();
        for(int taskIdent : doProcess) {
            _GetDataProcessAryList.add(taskIdent);
        }
        return this;
    }

    protected void onPreExecute() {
        if (_is_show_load_dialog) {
            _loadingDialog = new ProgressDialog(_context);
            _loadingDialog.setMessage("Please wait while downloading region data.");
            _loadingDialog.setCanceledOnTouchOutside(false);
            _loadingDialog.setCancelable(false);
            _loadingDialog.show();
            _prepareMsgList();
        }
    }

    protected Void doInBackground(Void... params) {
        // Example: with steps [5, 5], the second step is skipped if the first records a failure,
        // because _stopAsyncNow is checked after each step.
        for(int taskIndent : _GetDataProcessAryList) {
            _switchCaseDoProcess(taskIndent);
            //跳出主程序
            if (_stopAsyncNow) {
                break;
            }
        }
        return null;
    }

    protected void onPostExecute(Void params) {
        if (_is_show_load_dialog)
        {
            _loadingDialog.dismiss();
        }

        result_list.size();
    }

    private void _prepareMsgList() {
        _processDialogStrHash.put(DL_AEJOB, "Please wait while loading aejob data");
    }

    @SuppressWarnings("serial")
    private void _switchCaseDoProcess (final int process) {
        //建立伺服器資料讀取用的物件
        ServerData_Reader dr = new ServerData_Reader(_context);
        // Posts the step number instead of touching the dialog, since this method runs on the
        // worker thread.
        if (_is_show_load_dialog && (_loadingDialog != null)) {
            //show another dialog text
            final Message msg_listData = new Message();
            msg_listData.what = process;
            handlers.sendMessage(msg_listData);
        }

        try {
            // result stays 0 for a step number with no case, so an unknown step records nothing
            // and does not stop the task.
            int result = 0;
            Obj_web_response rtn = null;
            final HashMap<String, Object> item = new HashMap<String, Object>();

            switch (process) {
                case DL_AEJOB: {
                    // The body runs exactly once; the break at its end leaves the loop on the
                    // first pass.
                    do {
                        fn_get_leo_aejob aejob = new fn_get_leo_aejob(_context);
                        rtn = dr.getRequestStream(fn_get_leo_aejob.fn_name, aejob.fn_return_json_string("1324483200000"));

                        //沒有錯誤時寫入資料
                        if (rtn.obj == null) {
                            result = aejob.InsertData(rtn.stream);
                        } else {
                            result = -1;
                        }
                        break;
                    } while (true); //用來取代 break
                }
            }

            // error_msg takes rtn.obj, which is null when the -1 came from InsertData rather than
            // from the response.
            if (result == -1) {
                item.put("status", result);
                item.put("error_msg", rtn.obj);
                item.put("process", process);
                result_list.add(item);
                _stopAsyncNow = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Exceptions are recorded with status -2, kept apart from the -1 of a failed response.
            final HashMap<String, Object> exceptionHash = new HashMap<String, Object>(){{
                put("status", -2);
                put("error_msg", e.toString());
                put("process", process);
            }};

            result_list.add(exceptionHash);
            _stopAsyncNow = true;
        }


    }

    /**
     * Created with no Looper argument, so it binds to the looper of the thread that constructs the
     * task and runs handleMessage there, not on the worker thread.
     */
    private Handler handlers = new Handler() {
        public void handleMessage(android.os.Message msg) {
            _loadingDialog.setMessage(_processDialogStrHash.get(msg.what));
        }
    };
}
