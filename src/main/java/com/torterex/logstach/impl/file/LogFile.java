package com.torterex.logstach.impl.file;

import com.torterex.logstach.Log;
import com.torterex.logstach.LogManager;
import com.torterex.logstach.interfaces.LogInterface;
import com.torterex.logstach.interfaces.LogProcessInterface;
import com.torterex.logstach.timer.Timer;
import com.torterex.logstach.utils.Formatter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class LogFile extends Log<LogProcessFile, LogBufferFile>{
	// Define o tamanho de arquivo limite
    public static final int DEFAULT_SIZE_100MB = 100 * 1000 * 1000;
    /**
     * This is 100,000,000 bytes, a decimal count rather than a power of two; the int widens to the
     * long fileSizeMax.
     */
    public static final int SIZE_MAX = DEFAULT_SIZE_100MB;
	// Modo de salva todos os LOGS na 'mesma data' 
	public static final int FILE_SAVE_BY_DATE = 10;
	// Modo de salva todos os LOGS na 'mesma process'. Ex: na mesma transação
	public static final int FILE_SAVE_BY_ID = 11;
	// Referencia path + basename -> Instancia
    private final static ConcurrentMap<String, LogFile> LOGGERS = new ConcurrentHashMap<>();

    public static LogFile load(LogManager logManager, final String path, final String basename, final String version){
        return load(logManager, path, basename, SIZE_MAX, version);
    }

    public static synchronized LogFile load(LogManager logManager, final String path, final String basename, final long fileSizeMax, final String version){
        // The key is path and basename joined with no separator, so each distinct pair maps to one
        // shared instance.
        final String key = path + basename;
        LogFile loggerInstance = LOGGERS.get(key);
        // Nao existe nenhuma instancia do loggin -> Cria a instancia
        if(loggerInstance == null){
            loggerInstance = new LogFile(logManager, path, basename, fileSizeMax, version);
            // Se não possui path -> Eh VIRTUAL e nao salvará nada
            // Para tal, será somente exibido via SOUT todas as chamadas
            if(loggerInstance.isVirtual()){
                // Virtual - A saida será somente console(SOUT)
                loggerInstance.setSout(true);
                loggerInstance.setMode(LogInterface.Mode.MODE_VERBOSE);
            // Caso seja um diretorio -> Verifica se existe e então cria se necessário.
            }else{
            	final File folder = new File(path);
    			if (!folder.exists()) {
    				// If the folder cannot be created, the exception is thrown before the put, so
    				// no instance is registered for this key.
    				if(!folder.mkdirs()){
    	                throw new IllegalStateException("SWAPLOG: path can not be reached ["+ path +"]");
    	    		}
    			}
            }
            LOGGERS.put(key, loggerInstance);
        }
        return loggerInstance;
    }
    private final String path;
    private final long fileSizeMax;
    private volatile int saveMode;
    private volatile int day;
    private volatile BufferedWriter buffWriter;
    private volatile File fileActive;
    @Override
    public String toString() {
        return super.toString() + "-> LogFile{" +
                "path='" + path + '\'' +
                ", fileSizeMax=" + fileSizeMax +
                ", saveMode=" + saveMode +
                ", day=" + day +
                ", buffWriter=" + buffWriter +
                ", fileActive=" + fileActive +
                '}';
    }
    private LogFile(LogManager logManager, final String path, final String basename, final long fileSizeMax, final String version){
        // Base
        super(logManager, basename, version);
        this.path = path;
        // The day starts at -1 to mean "no file opened yet"; the rollover check is only reached
        // once a writer exists.
        this.day = -1;
        this.buffWriter = null;
        this.fileActive = null;
        this.fileSizeMax = fileSizeMax;
        this.saveMode = FILE_SAVE_BY_DATE;// Default = PADRAO
    }

    public int getSaveMode() {
        return saveMode;
    }

    /**
     * Define o tipo de gravacao. SAVE_BY_DATE para gerar todos os arquivos
     * no mesmo arquivo e quebrar apenas quando a data mudar.
     * SAVE_BY_ID -> salva os arquivos mara cada log gerado.
     * @param saveMode
     */
    public void setSaveMode(int saveMode) {
        this.saveMode = saveMode;
    }

    public boolean isVirtual(){
        return this.path == null || path.isEmpty();
    }

	@Override
	public void writeBuffer(LogProcessInterface logProcessInterface, LogBufferFile logBuffer, Timer timer, final String tag, final int errors) throws IOException {
		// Locking the instance serialises writes, since every process of this log shares one
		// writer and one active file.
		synchronized(this){	
			if(this.isVirtual()){
	    		// A virtual log prints this warning and drops the buffer.
	    		System.out.println("WARNING: LOG is virtual, no file to save!");	
			}else{  		
				if(logBuffer.getBuffer().isEmpty()){
					// An empty buffer returns before the footer is appended, so nothing at all is
					// written for it.
					return;
				}
		        // Fecha as linhas do buffer
		        logBuffer.add("\n\n")
		                .add( timer.toString() )
		                .add("\n")
		                .add("\t-Errors: ")
		                .add(String.valueOf(errors));
	
	
		        // Inicializa um calendar para caso entre no if dos writers e esteja nulo.
		        final Calendar calendar = Calendar.getInstance();//Getting current date time
		        final StringBuilder stringLog = new StringBuilder();
		        stringLog.append( Formatter.date(calendar) );
		        stringLog.append(" - ");
		        stringLog.append( Formatter.time( calendar ));
	
	
		        // Se mudou o dia ou o arquivo atingiu o tamanho maximo, fecha o arquivo atual
		        if(buffWriter != null && fileActive != null
		        		&& (calendar.get(Calendar.DAY_OF_YEAR) !=  day || fileActive.length() >= fileSizeMax)){
		        	buffWriter.write("\nFechamento do swaplog: ");
		            buffWriter.write(stringLog.toString());
		            buffWriter.flush();
		    		buffWriter.close();
		    		buffWriter = null;
		        }
	
	
		        // Para SALVAR AS INFORMAÇÕES NO ARQUIVO
		        // --> Se estiver NULO :: ou ele não existe
		        if(buffWriter == null){
		        	
		            StringBuilder stringFile = new StringBuilder();
		            stringFile.append(this.getBasename());
		            stringFile.append("_");
		            
		            // Date mode names the file basename_<date name>.log; id mode inserts the
		            // lowercased tag, as in basename_<tag>_<name>.log.
		            if(this.saveMode == FILE_SAVE_BY_DATE){
		                stringFile.append( Formatter.fileName(true, calendar) );
		            }else {
		                stringFile.append(tag.toLowerCase()).append("_");
		                stringFile.append( Formatter.fileName(false, calendar) );
		            }
		            stringFile.append(".log");
	
		            this.fileActive = new File(path, stringFile.toString());
		            // Append mode means reopening an existing name continues that file instead of
		            // truncating it.
		            final FileWriter fileWriter = new FileWriter(this.fileActive, true); // Abre em modo append
		            this.buffWriter = new BufferedWriter(fileWriter);
	
		            // Date mode writes the start header on every open. Id mode writes it only when
		            // the file is still empty.
		            if( saveMode == FILE_SAVE_BY_DATE  ||  fileActive.length() == 0 ){
		                // LINHAS DE INICIO
		            	stringLog.insert(0, "\n\nLOG START | ");
		            	stringLog.append(" - Version - Log: ").append(VERSION);
		                stringLog.append(" - Version - System: ").append(getVersion());
		            	stringLog.append("\n\tMODE: ").append(this.getMode().getDescription());
	
		                // Verifica se usa o SOUT para o log
		                if(this.isSout()){
		                	stringLog.append("\n\tSOUT: ON");
		                }else{
		                	stringLog.append("\n\tSOUT: OFF");
		                }
		            	stringLog.append("\n");
		                buffWriter.write(stringLog.toString());
		                this.buffWriter.flush();
		                // The day is recorded here so the next call can detect a change of date.
		                day = calendar.get(Calendar.DAY_OF_YEAR);
		            }
		        }
	
		        // ESCRITA DOS REGISTROS
		        buffWriter.write(logBuffer.getBuffer());
		        buffWriter.flush();
	
		        // Id mode closes after each write, so the next call always reopens and the
		        // rollover check never applies.
		        if( saveMode == FILE_SAVE_BY_ID ){
		    		buffWriter.close();
		    		buffWriter = null;
		        }
			}
		}	
	}

	@Override
	protected LogProcessFile getLogProcess(String id) {
		return new LogProcessFile(this, id);
	}

}
