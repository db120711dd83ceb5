package core.base.helpers;

import android.os.AsyncTask;

import com.valdelix.models.BranchInfo;
import com.valdelix.models.ClientInfo;
import com.valdelix.models.Contact;
import com.valdelix.models.ReleaseNote;
import com.valdelix.models.ServiceResult;
import com.valdelix.models.User;
import com.valdelix.utilities.AppGlobals;
import com.valdelix.utilities.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ServiceTasks {

    public interface RequestListener {
        void onRequestStarted();
        void onRequestFinished();
        void onRequestCancelled();
    }

    public interface BranchInfoListener extends RequestListener {
        void onBranchInfoResult(ServiceResult result, BranchInfo branchInfo);
    }

    public interface LoginListener extends RequestListener {
        void onLoginResult(ServiceResult result, User user);
    }

    public interface VerifyUserListener extends RequestListener {
        void onVerifyUserResult(ServiceResult result);
    }

    public interface ClientInfoListener extends RequestListener {
        void onClientInfoRequestStarted();
        void onClientInfoResult(ServiceResult result, ClientInfo clientInfo);
    }

    public interface ContactsListener extends RequestListener {
        void onContactsResult(List<Contact> contacts);
    }

    public interface ReleaseNotesListener extends RequestListener {
        void onReleaseNotesResult(List<ReleaseNote> releaseNotes);
    }

    private interface Parser<T> {
        T parse(JSONObject data);
    }

    private abstract static class ServiceTask<L extends RequestListener> extends AsyncTask<Void, Void, JSONObject> {
        final L listener;
        private final String method;
        private final Object[] params;

        ServiceTask(L listener, String method, Object... params) {
            this.listener = listener;
            this.method = method;
            this.params = params;
        }

        @Override
        protected void onPreExecute() {
            listener.onRequestStarted();
        }

        @Override
        protected JSONObject doInBackground(Void... voids) {
            return WebService.call(method, params);
        }

        @Override
        protected void onPostExecute(JSONObject answer) {
            listener.onRequestFinished();
            ServiceResult result = new ServiceResult(answer);
            deliver(result, result.isSuccessful() ? answer : null);
        }

        @Override
        protected void onCancelled() {
            listener.onRequestCancelled();
        }

        abstract void deliver(ServiceResult result, JSONObject answer);
    }

    private static <T> T item(JSONObject answer, Parser<T> parser) {
        JSONObject data = answer == null ? null : answer.optJSONObject("data");
        return data == null ? null : parser.parse(data);
    }

    private static <T> List<T> items(JSONObject answer, Parser<T> parser) {
        JSONArray data = answer == null ? null : answer.optJSONArray("data");
        List<T> list = data == null ? null : new ArrayList<>();
        for (int i = 0; list != null && i < data.length(); i++) {
            list.add(parser.parse(data.optJSONObject(i)));
        }
        return list;
    }

    public static class GetBranchInfoTask extends ServiceTask<BranchInfoListener> {
        public GetBranchInfoTask(BranchInfoListener listener) {
            super(listener, "getBranchInfo");
        }

        @Override
        void deliver(ServiceResult result, JSONObject answer) {
            listener.onBranchInfoResult(result, item(answer, BranchInfo::new));
        }
    }

    public static class LoginTask extends ServiceTask<LoginListener> {
        public LoginTask(LoginListener listener, User user) {
            super(listener, "login", "userName", user.getUserName(), "password", user.getPassword());
        }

        @Override
        void deliver(ServiceResult result, JSONObject answer) {
            listener.onLoginResult(result, item(answer, User::new));
        }
    }

    public static class VerifyUserTask extends ServiceTask<VerifyUserListener> {
        public VerifyUserTask(VerifyUserListener listener, User user) {
            super(listener, "verifyUser", "userName", user.getUserName(), "password", user.getPassword(), "sessionId", user.getSessionId());
        }

        @Override
        void deliver(ServiceResult result, JSONObject answer) {
            listener.onVerifyUserResult(result);
        }
    }

    public static class GetClientInfoTask extends ServiceTask<ClientInfoListener> {
        public GetClientInfoTask(ClientInfoListener listener, long branchId) {
            super(listener, "getClientInfo", "clientId", AppGlobals.clientId, "branchId", branchId);
        }

        @Override
        protected void onPreExecute() {
            listener.onClientInfoRequestStarted();
        }

        @Override
        void deliver(ServiceResult result, JSONObject answer) {
            listener.onClientInfoResult(result, item(answer, ClientInfo::new));
        }
    }

    public static class GetContactsTask extends ServiceTask<ContactsListener> {
        public GetContactsTask(ContactsListener listener, long clientId) {
            super(listener, "getContacts", "clientId", clientId);
        }

        @Override
        void deliver(ServiceResult result, JSONObject answer) {
            listener.onContactsResult(items(answer, Contact::new));
        }
    }

    public static class GetReleaseNotesTask extends ServiceTask<ReleaseNotesListener> {
        public GetReleaseNotesTask(ReleaseNotesListener listener) {
            super(listener, "getReleaseNotes", "version", Utils.getAppVersion());
        }

        @Override
        void deliver(ServiceResult result, JSONObject answer) {
            listener.onReleaseNotesResult(items(answer, ReleaseNote::new));
        }
    }
}
