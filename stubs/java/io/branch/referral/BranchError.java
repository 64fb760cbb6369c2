// Stand-in for the Branch SDK (plain stand-in): the error a session callback may get.
package io.branch.referral;

public class BranchError {
    private final String message;

    public BranchError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
