package com.talrobex.framework.utils;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import ad.config.Logger;

/**
 * Runs commands through an interactive sh or su process, or fires a single command without
 * waiting.
 */
public class ShellUtils {

    private ShellUtils() {
        throw new AssertionError();
    }

    public static final String SU = "su";
    public static final String SH = "sh";
    public static final String EXIT_COMMAND = "exit\n";
    public static final String LINE_SEPARATOR = "\n";

    public static final String SYSTEM_SH_PATH = "/system/bin/sh";

    public static final String SHELL_ARG_C = "-c";

    /**
     * 检测设备是否已获得Root权限
     *
     * @return
     */
    public static boolean isRootAvailable() {
        // Succeeds only if su starts and the shell exits with 0; output is not collected.
        CommandResult result = execCommand("echo root", true, false);
        return result.isSuccess();
    }

    /**
     * 执行命令并且输出结果
     *
     * @param command 命令
     * @param isRoot  是否需要root权限执行
     * @return CommandResult
     */
    public static CommandResult execCommand(String command, boolean isRoot) {
        return execCommands(new String[]{command}, isRoot, true);
    }

    /**
     * 执行命令并且输出结果
     *
     * @param commands List
     * @param isRoot   是否需要root权限执行
     * @return CommandResult
     */
    public static CommandResult execCommands(String[] commands, boolean isRoot) {
        return execCommands(commands, isRoot, true);
    }

    /**
     * 执行命令
     *
     * @param command      命令
     * @param isRoot       是否需要root权限执行
     * @param isNeedResult 是否需要返回执行结果
     * @return CommandResult<br>
     * if isNeedResult is false, CommandResult.output is null and<br>
     * CommandResult.errorOutput is null.<br>
     * if {@link CommandResult#exitCode } is -1, there maybe some exception.
     */
    public static CommandResult execCommand(String command, boolean isRoot, boolean isNeedResult) {
        return execCommands(new String[]{command}, isRoot, isNeedResult);
    }

    /**
     * 执行命令
     *
     * @param commands     命令：比如String apkRoot="chmod 777 "+getPackageCodePath();
     * @param isRoot       是否需要root权限执行
     * @param isNeedResult 是否需要返回执行结果
     * @return CommandResult<br>
     * if isNeedResult is false, CommandResult.output is null and<br>
     * CommandResult.errorOutput is null.<br>
     * if {@link CommandResult#exitCode } is -1, there maybe some exception.
     */
    @SuppressWarnings("resource")
    public static CommandResult execCommands(String[] commands, boolean isRoot, boolean isNeedResult) {
        int result = -1;
        // Returns exit code -1 without starting a process when there are no commands.
        if (commands == null || commands.length == 0) {
            return new CommandResult(result, null, null);
        }
        Process process = null;
        BufferedReader successResult = null;
        BufferedReader errorResult = null;
        StringBuilder successMsg = null;
        StringBuilder errorMsg = null;
        DataOutputStream os = null;
        try {
            // Commands are written to the shell's stdin, one per line, rather than passed as
            // arguments. A null entry is skipped.
            process = Runtime.getRuntime().exec(isRoot ? SU : SH);
            os = new DataOutputStream(process.getOutputStream());
            for (String command : commands) {
                if (command == null) {
                    continue;
                }
                os.write(command.getBytes());
                os.writeBytes(LINE_SEPARATOR);
                os.flush();
            }
            // Sends exit so that the shell ends and waitFor() can return.
            os.writeBytes(EXIT_COMMAND);
            os.flush();
            // Both outputs are read while the shell runs, stderr on a thread of its own, so output
            // that fills a pipe buffer cannot block the shell; waitFor() follows. They are read
            // even when no result is wanted.
            final StringBuilder output = new StringBuilder();
            final StringBuilder errors = new StringBuilder();
            successResult = new BufferedReader(new InputStreamReader(process.getInputStream()));
            errorResult = new BufferedReader(new InputStreamReader(process.getErrorStream()));
            final BufferedReader errorReader = errorResult;
            Thread errorThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String s;
                        while ((s = errorReader.readLine()) != null) {
                            errors.append(s);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
            errorThread.start();
            String s;
            while ((s = successResult.readLine()) != null) {
                // Lines are appended without separators, so multi-line output comes back
                // joined into one string.
                output.append(s);
            }
            errorThread.join();
            result = process.waitFor();
            if (isNeedResult) {
                successMsg = output;
                errorMsg = errors;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                if (successResult != null) {
                    successResult.close();
                }
                if (errorResult != null) {
                    errorResult.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (process != null) {
                process.destroy();
            }
        }
        return new CommandResult(result, successMsg == null ? null : successMsg.toString(), errorMsg == null ? null
                : errorMsg.toString());
    }

    public static class CommandResult {
        
        public final static int ERROR_CODE = -1;
        public final static int SUCCESS_CODE = 0;
        
        /**
         * result of command <br>
         * 0 means normal, -1 means exception, otherwise means error.
         */
        public int exitCode;
        /**
         * success message of command result
         */
        public String output;
        /**
         * error message of command result
         */
        public String errorOutput;

        /**
         * Leaves output and errorOutput null.
         */
        public CommandResult(int result) {
            this.exitCode = result;
        }

        public CommandResult(int result, String successMsg, String errorMsg) {
            this.exitCode = result;
            this.output = successMsg;
            this.errorOutput = errorMsg;
        }
        
        public boolean isSuccess() {
            return exitCode == SUCCESS_CODE;
        }
    }

    /**
     * 执行一行命令,不获取返回值
     */
    public static CommandResult execSimple(String cmd) {
        // Starts "/system/bin/sh -c cmd" and returns without waiting. Exit code 0 means only that
        // the process started; -1 means the command was empty or could not be started.
        int result = 0;
        if (TextUtils.isEmpty(cmd)) {
            result = -1;
        } else {
            try {
                String[] run = new String[]{SYSTEM_SH_PATH, SHELL_ARG_C, cmd};
                Runtime.getRuntime().exec(run);
            } catch (IOException e) {
                Logger.error(e.toString());
                result = -1;
            }
        }
        return new CommandResult(result, null, null);
    }
}
