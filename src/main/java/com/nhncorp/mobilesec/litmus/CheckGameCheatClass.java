/*
 * Detects installed cheat apps against a checksummed list kept in the app's private "lit.k" file,
 * and can kill their processes. The license step fetches the list, verifies its CRC32, and writes
 * it behind a 10-byte data ID; loading reads the list back, verifies it again and fills
 * cheatAppDatas. Each scan lists running processes and hashes the APK of every listed package. For
 * a hash match, the entry's keywords must also appear among the process names. Names, packages,
 * hashes and pids are collected in static lists that the result bundle, the report and
 * KillGameCheat all share. Scans repeat on a monitor thread until a static flag stops them.
 */
package com.nhncorp.mobilesec.litmus;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

import org.json.JSONArray;
import org.json.JSONException;

public class CheckGameCheatClass extends CheatCheckBase {
	/**
	 * Read by the monitor loop on its own thread before each pass; written by the constructor and
	 * the start and stop methods.
	 */
	static boolean stopRequested;
	/**
	 * Set and cleared by the underscore-prefixed start and stop methods, the same way
	 * stopRequested is for the main monitor.
	 */
	static boolean secondaryStopRequested;

	/**
	 * Result lists are replaced at the start of each scan, filled during it, and passed to the
	 * bundle and the report as they stand.
	 */
	private static ArrayList appNames;
	private static ArrayList md5List;
	private static ArrayList packageNames;
	/**
	 * Process snapshot from the last scan; scanPackage looks in it for a process whose name equals
	 * a keyword, to find that process's pid.
	 */
	private static List processInfoList;
	/**
	 * Entries holding a package name, an APK hash and keywords, filled by loadCheatAppDatas or
	 * setCheatAppDatas.
	 */
	private static List cheatAppDatas;

	/**
	 * Process names from the last scan, each followed by a comma (for example "a,b,"); keywords
	 * are tested as substrings of this text.
	 */
	private static StringBuilder scanLog;
	private static Thread monitorThread;
	private static Thread secondaryThread;
	/**
	 * Pids found by the last scan; null until the first scan, and null again after a stop if the
	 * thread has already ended.
	 */
	private static List killPids = null;
	
	/**
	 * The stop flag is static, so making a new instance also clears a stop that was requested
	 * through another instance.
	 */
	public CheckGameCheatClass() {
		stopRequested = false;
		initialized = false;
	}

	/**
	 * Matches only when the installed APK's hash equals the listed signature exactly and
	 * scanPackage confirms the keywords; only then is the hash recorded. An unknown package
	 * returns false.
	 */
	private boolean isSignatureMatch(String appPackageName, String appSignature) {
		PackageManager packageManager = context.getPackageManager();
		ApplicationInfo appInfo;
		String appSignatureString;
		
		try {
			appInfo = packageManager.getApplicationInfo(appPackageName, PackageManager.GET_UNINSTALLED_PACKAGES);
			if (appInfo != null) {
				appSignatureString = StreamUtil.md5Of(appInfo.sourceDir);
				if (appSignatureString != null) {
					if (appSignatureString.compareTo(appSignature) == 0) {
						if (scanPackage(appPackageName)) {
							synchronized(md5List) {
								md5List.add(appSignatureString);
							}
							return true;
						}
					}
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
		}

		return false;
	}

	/**
	 * Expects a JSON array whose first element is an array starting with a decimal CRC32 value,
	 * and whose second element is the data array. The data array is serialized again and its
	 * CRC32, taken over default-charset bytes, must equal that value. Malformed JSON gives false.
	 */
	private static boolean verifyChecksum(String contents) {
		Checksum checksum = new CRC32();
		try {
			JSONArray jsonArray = new JSONArray(contents);
			JSONArray f = jsonArray.getJSONArray(0);
			JSONArray d = jsonArray.getJSONArray(1);

			String fString = f.getString(0);
			// Every backslash is removed before summing, so the checksum covers the text without
			// them.
			String dString = d.toString().replaceAll("\\\\", "");

			checksum.update(dString.getBytes(), 0, dString.getBytes().length);

			if (checksum.getValue() == Long.parseLong(fString)) {
				return true;
			}
		} catch (JSONException e1) {
		}

		return false;
	}

	/**
	 * Returns null when no entry matches. The lists are recreated on each call, so results and
	 * pids from a previous scan never carry over.
	 */
	private Bundle buildResultBundle() {
		boolean newTypeCheat = false;
		Bundle cheatPackageInfo = null;

		scanLog = new StringBuilder();
		processInfoList = new ProcessScanner().scan();

		//////////////////////////////////////////////
		//
		// Global Variable Init
		//
		//////////////////////////////////////////////
		killPids = new ArrayList();
		appNames = new ArrayList();
		packageNames = new ArrayList();
		md5List = new ArrayList();

		//////////////////////////////////////////////
		//
		// 실행중인 프로세스 목록 로그에 저장
		//
		//////////////////////////////////////////////

		Iterator iterator = processInfoList.iterator();
		while (iterator.hasNext()) {
			ProcessScanner.ProcessInfo processInfo = (ProcessScanner.ProcessInfo) iterator.next();
			scanLog.append(processInfo.processName + ",");
		}

		//////////////////////////////////////////////
		//
		// 치트 앱 정보와 비교
		//
		//////////////////////////////////////////////

		Iterator cheatAppDataIterator = cheatAppDatas.iterator();
		while (cheatAppDataIterator.hasNext()) {
			CheatAppData cheatAppData = (CheatAppData)cheatAppDataIterator.next();
			// No break here: every entry is checked, so every matching package is recorded in the
			// same scan.
			if (isSignatureMatch(cheatAppData.packageName, cheatAppData.signature) == true) {
				newTypeCheat = true;
			}
		}

		//////////////////////////////////////////////
		//
		// 탐지된 치트 앱 정보 반환
		//
		//////////////////////////////////////////////

		if (newTypeCheat == true) {
			cheatPackageInfo = new Bundle();

			synchronized(cheatPackageInfo) {
				cheatPackageInfo.putStringArrayList("AppName", appNames);
				cheatPackageInfo.putStringArrayList("PackageName", packageNames);
				cheatPackageInfo.putStringArrayList("MD5", md5List);
			}
		}

		return cheatPackageInfo;
	}
	
	/**
	 * A package matches only if every one of its keywords appears in the scan log; one missing
	 * keyword clears the match. An entry with no keywords matches. Each found keyword adds the pid
	 * of a process whose name equals the keyword exactly, when there is one.
	 */
	private static boolean scanPackage(String appPackageName) {
		boolean isEqual = false;
        int pid;
		
		synchronized(killPids) {
            // Checks each entry with this package name and stops at the first one whose keywords
            // all match; a later entry with the same name still gets its own try.
            for (CheatAppData cheatAppData : (List<CheatAppData>) cheatAppDatas) {
                if (cheatAppData.packageName.equals(appPackageName)) {
                    isEqual = true;
                    for (String keyword : (List<String>) cheatAppData.keywords) {
                        if (scanLog.toString().contains(keyword)) {
                            pid = 0;
                            // If several processes share the keyword's name, the last one in the
                            // snapshot supplies the pid.
                            for (ProcessScanner.ProcessInfo processInfo : (List<ProcessScanner.ProcessInfo>) processInfoList) {
                                if (processInfo.processName.equals(keyword) == true) {
                                    pid = processInfo.pid;
                                }
                            }

                            // pid 0 would kill the whole process group: only a process named by this keyword is listed.
                            if (pid != 0) {
                                killPids.add(pid);
                            }
                        } else {
                            isEqual = false;
                        }
                    }

                    if (isEqual == true) {
                        break;
                    }
                }
            }
		}

		if (isEqual == true) {
			synchronized(appNames) {
				String appName;

				try {
					ApplicationInfo app = context.getPackageManager().getApplicationInfo(appPackageName, 0);
					
					appName = context.getPackageManager().getApplicationLabel(app).toString();
					byte[] strBytes = appName.getBytes();
					// The limit counts bytes in the default-charset encoding, not characters.
					int appNamemaxLength = 60;
					
					// 최대 길이를 넘으면 바이트 단위로 잘라낸다
					if (appName.getBytes().length > appNamemaxLength) {
						// Truncates to 60 bytes. A byte with the high bit set starts a UTF-8
						// character of the length it gives, decoded whole, and any other byte
						// becomes one char.
						StringBuilder appNameMaxlen = new StringBuilder();
						int byteBufferIndex = 0;
						
						while (byteBufferIndex < appNamemaxLength) {
							if ((strBytes[byteBufferIndex] & 0x80) == 0x80) {
								// The number of bytes copied comes from the lead byte: 0xF0 and
								// above gives 4, 0xE0 and above gives 3, other high-bit bytes give
								// 2. For example, a lead byte 0xEA copies three bytes as one
								// character and moves the index past them. A character is never
								// split, so the result can end a few bytes past 60.
								int charLength = (strBytes[byteBufferIndex] & 0xF0) == 0xF0 ? 4 : (strBytes[byteBufferIndex] & 0xE0) == 0xE0 ? 3 : 2;
								appNameMaxlen.append(new String(strBytes, byteBufferIndex, charLength));
								byteBufferIndex += charLength - 1;
							} else {
								appNameMaxlen.append((char) strBytes[byteBufferIndex]);
							}
							byteBufferIndex++;
						}
						appName = appNameMaxlen.toString();
					}
					
                	appNames.add(appName);
                } catch (PackageManager.NameNotFoundException e) {
                	// If the label lookup fails, no app name is added but the package name still
                	// is, so AppName can end up shorter than PackageName.
                	e.printStackTrace();
                }
			}

			synchronized(packageNames) {
				int appPackageNamemaxLength = 100;
				byte[] strBytes = appPackageName.getBytes();
				byte[] byteMultiByte = new byte[2];
				
				// Byte truncation at 100 bytes; package names are ASCII, so each byte is one char.
				if (appPackageName.getBytes().length > appPackageNamemaxLength) {
					StringBuilder packagemaxlen = new StringBuilder();
					int byteBufferIndex = 0;
							
					while (byteBufferIndex < appPackageNamemaxLength) {
						if ((strBytes[byteBufferIndex] & 0x80) == 0x80) {
							byteMultiByte[0] = strBytes[byteBufferIndex++];
							byteMultiByte[1] = strBytes[byteBufferIndex];
							packagemaxlen.append(new String(byteMultiByte));
						} else {
							packagemaxlen.append((char) strBytes[byteBufferIndex]);
						}
						byteBufferIndex++;
					}
					appPackageName = packagemaxlen.toString();
				}
				

				packageNames.add(appPackageName);
			}
		}
		
		return isEqual;
	}

	/**
	 * Runs one scan, and on a detection reports it as type 2 with the three lists before returning
	 * the bundle. The parameter is used only for the report; the scan itself uses the context
	 * field.
	 */
	public Bundle CheckGameCheat( Context context) {
		Bundle cheatPackageInfo;

		if ((cheatPackageInfo = buildResultBundle()) != null) {
			CheatReporter.report(context, 2, appNames, packageNames, md5List);
		}

		return cheatPackageInfo;
	}

	public boolean CheckGameCheatStart(Context context, int secondInterval, Handler handler) {
		// Cleared before the thread starts, so a stop requested right after this call still ends it.
		stopRequested = false;
		// Each call starts a new thread and replaces monitorThread. Older threads share the same
		// static flag, so they stop only when it is set.
		monitorThread = new Thread(new CheatMonitorTask(this, context, handler, secondInterval));
		monitorThread.start();

		return true;
	}

	/**
	 * Requires an earlier start, because monitorThread is null until then. The shared lists are
	 * cleared only if the thread has already ended; otherwise they keep their last values.
	 */
	public boolean CheckGameCheatStop() {
		stopRequested = true;

		if (monitorThread.isAlive() == false) {
			processInfoList = killPids = null;
		}

		return true;
	}

	/**
	 * Returns 2 when there are no pids; otherwise 0 or 1 for whether the last pid checked still
	 * appears in ps after the kill attempts, since each pid resets the value. An IO or interrupt
	 * error returns 1.
	 */
	public synchronized int KillGameCheat() {
		int returnValue = 2;

		if ((killPids != null) && (killPids.isEmpty() == false)) {
				try {
					Iterator iterator = killPids.iterator();

					returnValue = 0;

					while (iterator.hasNext()) {
						int killTargetPid = (Integer)iterator.next();
						Process killPidExecResult = null;

						killPidExecResult = Runtime.getRuntime().exec("kill -9 " + killTargetPid);
						killPidExecResult.waitFor();

						// The kill output is read to its end before ps is run.
						BufferedReader errorCheckBuffer = new BufferedReader(new InputStreamReader(killPidExecResult.getInputStream()));

						while (errorCheckBuffer.readLine() != null);

						killPidExecResult = Runtime.getRuntime().exec("ps " + killTargetPid);
						killPidExecResult.waitFor();
						errorCheckBuffer = new BufferedReader(new InputStreamReader(killPidExecResult.getInputStream()));

						returnValue = 0;
						String errorCheck;
						while ((errorCheck = errorCheckBuffer.readLine()) != null) {
							if (true == errorCheck.contains(Integer.toString(killTargetPid))) {
								returnValue = 1;
							}
						}

						// 일반 권한으로 종료되지 않으면 root 권한으로 다시 시도
						if (returnValue == 1) {
							String [] killPidExecResultShellCommand = { "su", "-c",
								"kill -9 " + killTargetPid};

							killPidExecResult = Runtime.getRuntime().exec(killPidExecResultShellCommand);
							killPidExecResult.waitFor();

							errorCheckBuffer = new BufferedReader(new InputStreamReader(killPidExecResult.getInputStream()));

							while (errorCheckBuffer.readLine() != null) {}

							killPidExecResult = Runtime.getRuntime().exec("ps " + killTargetPid);
							killPidExecResult.waitFor();

							errorCheckBuffer = new BufferedReader(new InputStreamReader(killPidExecResult.getInputStream()));

							returnValue = 0;
							while ((errorCheck = errorCheckBuffer.readLine()) != null) {
								if (true == errorCheck.substring(0, 17).contains(Integer.toString(killTargetPid))) {
									returnValue = 1;
								}
							}
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
					returnValue = 1;
				} catch (InterruptedException e) {
					e.printStackTrace();
					returnValue = 1;
				}
		}

		return returnValue;
	}

	/**
	 * Same as CheckGameCheatStart, but with its own task, flag and thread, so the two monitors
	 * start and stop independently.
	 */
	public boolean _CheckGameCheatStart(Context context, int secondInterval, Handler handler) {
		secondaryStopRequested = false;
		secondaryThread = new Thread(new SecondaryCheatMonitorTask(this, context, handler, secondInterval));
		secondaryThread.start();

		return true;
	}

	public boolean _CheckGameCheatStop() {
		secondaryStopRequested = true;

		if (secondaryThread.isAlive() == false) {
			processInfoList = killPids = null;
		}

		return true;
	}

	@Override
    protected final boolean hasStoredDataId() {
        boolean result = false;
        String dataId = licenseString.split("dataId=")[1];
        File dataFile = null;
        
        if (dataId != null) {
        	dataFile = new File(new String("/data/data/" + context.getPackageName() + "/lit.k"));
        	FileInputStream fis = null;
        	try {
        		fis = new FileInputStream(dataFile);
        		byte[] buffer = new byte[10];
        		if (fis.read(buffer, 0, buffer.length) != -1) {
        			String fileDataId = new String(buffer, 0, buffer.length).trim();
        			fis.close();
        			if(fileDataId.equals(dataId)) {
        				result = true;
        			}
        		}
			} catch (FileNotFoundException e1) {
			} catch (Exception e1) {
			}
        }
        return result;
	}
	
	@Override
    protected final boolean matchesStoredDataId(String dataId) {
        boolean result = false;
        File dataFile = null;

        if (dataId != null) {
        	dataFile = new File(new String("/data/data/" + context.getPackageName() + "/lit.k"));
        	FileInputStream fis = null;
        	try {
        		fis = new FileInputStream(dataFile);
        		byte[] buffer = new byte[10];
        		if (fis.read(buffer, 0, buffer.length) != -1) {
        			String fileDataId = new String(buffer, 0, buffer.length).trim();
        			fis.close();
        			if (fileDataId.equals(dataId)) {
        				result = true;
        			}
        		}
			} catch (FileNotFoundException e1) {
			} catch (Exception e1) {
			}
        }
        return result;
	}

	@Override
	protected final boolean saveLicenseData() {
		String fileData = requestLicense(licenseString);
        boolean result = false;

		if (fileData != null) {
			String dataId = licenseString.split("dataId=")[1];

			// "none", whether as the reply or as the data ID, means there is nothing to store.
			if ((fileData.equals("none") == false) && (dataId.equals("none") == false)) {
				byte[] dataByte = fileData.trim().getBytes();

				if (ByteCodec.isEncoded(dataByte)) {
					dataByte = ByteCodec.decode(dataByte);
					fileData = StreamUtil.decodeText(new String(dataByte));

					boolean isCheckSumEqual = verifyChecksum(fileData);
					if (isCheckSumEqual) {
						File dataFile;

						dataFile = new File(new String("/data/data/"
								+ context.getPackageName() + "/lit.k"));
						FileOutputStream fos = null;
						try {
							fos = new FileOutputStream(dataFile);
							ByteArrayInputStream bais = new ByteArrayInputStream(
									fileData.getBytes());

							// 앞 10바이트는 dataId, 나머지는 데이터
							byte[] tmpDataId = dataId.getBytes();
							fos.write(tmpDataId, 0, tmpDataId.length);
							// Pads the ID with zero bytes up to 10, so a 4-byte ID gets 6 zeros;
							// the data then always starts at byte 10.
							tmpDataId = new byte[10 - tmpDataId.length];
							fos.write(tmpDataId, 0, tmpDataId.length);

							StreamUtil.copy(bais, fos);
							bais.close();
							fos.close();
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}

						// Once the checksum passes, the result is true whether or not the write
						// succeeded.
						result = true;
					}
				}
			}
		}

		return result;
	}
	
    @Override
    protected final boolean loadCheatAppDatas() {
        boolean result = false;
        cheatAppDatas = new ArrayList();
        
        StringBuilder warpContentBuilder = new StringBuilder();
        String contents;
        File dataFile = new File(new String("/data/data/" + context.getPackageName() + "/lit.k"));
        FileInputStream fis = null;
        
        try {
        	fis = new FileInputStream(dataFile);

        	byte[] buffer = new byte[10];
            if(fis.read(buffer, 0, buffer.length) == -1) {
            	return result;
            }

            warpContentBuilder.append(StreamUtil.readAll(fis));
            fis.close();

            contents = warpContentBuilder.toString();
            result = verifyChecksum(contents);
        } catch (FileNotFoundException e) {
            return result;
        } catch (IOException e) {
        	return result;
        }

        if (result == false) {
        	return result;
        }

        try {
            JSONArray jsonArray = new JSONArray(contents);
    	    JSONArray d = jsonArray.getJSONArray(1);

            for (int i = 0, j = d.length(); i < j; ++i) {
                JSONArray dalbdDatas = d.getJSONArray(i);

                CheatAppData cheatAppData = new CheatAppData();
                cheatAppData.packageName = dalbdDatas.getString(0);
                cheatAppData.signature = dalbdDatas.getString(1);

    	        JSONArray json_keyword = (JSONArray)dalbdDatas.get(2);

            	for (int k = 0, l = json_keyword.length();k < l; ++k) {
            		String keyword;

            		keyword =  json_keyword.getString(k);
            		cheatAppData.keywords.add(keyword);
            	}

            	cheatAppDatas.add(cheatAppData);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        result = true;

        return result;
    }

    /**
     * Replaces the list as given; scans cast each item to CheatAppData.
     */
    public void setCheatAppDatas(List targetCheatPackage) {
    	cheatAppDatas = targetCheatPackage;
    }

	/**
	 * Returns 2 when the list loads and 1 when it does not. The save result is not checked, so a
	 * file written by an earlier run can still load.
	 */
	public int test_init(Context appContext, String license) {
		int returnValue = 2;
		licenseString = license;
		context = appContext;
		initialized = false;

		saveLicenseData();

		if (loadCheatAppDatas() == false) {
			returnValue = 1;
		}

		return returnValue;
	}
}
