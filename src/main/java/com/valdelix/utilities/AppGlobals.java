package com.valdelix.utilities;

import com.valdelix.models.BranchInfo;
import com.valdelix.models.ClientInfo;
import com.valdelix.models.Contact;

import java.util.ArrayList;
import java.util.List;

public class AppGlobals {
    public static BranchInfo branchInfo;
    public static boolean demoMode, userVerified;
    public static String userName, password;
    public static long clientId, branchId;
    public static ClientInfo clientInfo;
    public static List<Contact> contacts = new ArrayList<>();
    public static final List<String> shetabServiceBanks = new ArrayList<>();
    public static final List<String> shetabTransferBanks = new ArrayList<>();

    public static void setClientId(long id) {
        clientId = id;
    }

    public static void setBranchId(long id) {
        branchId = id;
    }

    public static void setClientInfo(ClientInfo info) {
        clientInfo = info;
    }
}
