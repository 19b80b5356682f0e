/*
 * Stores files in the database split into chunks and keyed by a digest, lists them by folder,
 * reads them back and deletes them. importFile first reads the whole stream in getDigest, which
 * hashes the file name and bytes with MD5 and keeps the bytes as pieces of up to 2000 bytes. It
 * then writes the content row and the pieces, and last a files row linking the digest to a folder
 * and map id. Importing the same content under the same name again reuses the stored pieces and
 * only adds another files row. getFile joins the pieces back in sort-key order.
 */
package com.obvino.dao2.internals;

import com.obvino.dao2.DAO;
import com.obvino.dao2.entities.DAOException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FilesDaoAction extends AbstractDAOAction {

	public FilesDaoAction(DAO dao){
		super(dao);
	}

	public void importFile(Integer folder,String fileName,InputStream is,String mapId) throws DAOException {
		// Filled by getDigest with the chunks read from the stream, in order.
		List pieces=new ArrayList();
		String digest=getDigest(fileName, is,pieces);

		PreparedStatement stmt=null;
		try {
			stmt=daoController.getConnection().prepareStatement("insert into filescontent (id, name) values (?,?)");
			stmt.setString(1,digest);
			stmt.setString(2,fileName);
			stmt.execute();
			stmt.close();
			stmt = daoController.getConnection().prepareStatement(
			"insert into filedataparts (fileid,sortkey,filepart) values (?,?,?)");

			// Sort keys start at 0 and rise by one per piece, the order in which getFile reads
			// them back.
			int sortKey=0;
			for (int i = 0; i < pieces.size(); i++) {
				byte[] piece = (byte[])pieces.get(i);
				stmt.setString(1, digest);
				stmt.setInt(2, sortKey++);
				stmt.setBytes(3, piece);
				stmt.execute();
			}
		} catch (SQLException e) {
			// error code 1 means the content is already stored
			if (daoController.convertNativeError(e.getErrorCode()) != 1) {
				throw new DAOException("Unexpected error on file save : " + e.getMessage(),e);
			}
			// For stored content the insert stops at the content row, so the earlier pieces stay
			// and the code goes on to add the files row below.
			System.out.println("File "+fileName+" already exists in repository");
		} finally {
			closeStatements(new Statement[]{stmt});
		}
		// This row is written whether or not the content already existed, so one digest can be
		// listed in several folders.
		try {
			stmt=daoController.getConnection().prepareStatement("insert into files (fileid, name, folder, mapid) values (?,?,?,?)");
			stmt.setString(1,digest);
			stmt.setString(2,fileName);
			stmt.setInt(3,folder.intValue());
			stmt.setString(4,mapId);
			stmt.execute();
			stmt.close();
		} catch (SQLException e) {
			throw new DAOException("Unexpected error on file save : " + e.getMessage(),e);
		} finally {
			closeStatements(new Statement[]{stmt});
		}
	}

	public Map<String, String> getFolderFiles(Integer id) throws DAOException {
		Map<String, String> rc=new HashMap<String, String>();
		PreparedStatement stmt=null;
		try {
			stmt=daoController.getConnection().prepareStatement("select fileid, name from files where folder = ?");
			// A null folder is bound as an SQL NULL integer.
			if(id!=null){
				stmt.setInt(1,id.intValue());
			}else{
				stmt.setNull(1, Types.INTEGER);
			}
			ResultSet rs=stmt.executeQuery();
			while(rs.next()){
				// Keyed by file name, so when two rows in one folder share a name only the last
				// one read is kept.
				rc.put(rs.getString("name"),rs.getString("fileid"));
			}
		} catch (SQLException e) {
			throw new DAOException("Unexpected error on folder maps reading : "+e.getMessage(),e);
		} finally{
			closeStatements(new Statement[]{stmt});
		}
		return rc;
	}
	
	public void deleteFile(String id) throws DAOException {
		PreparedStatement stmt=null;
		try{
			// The three deletes run as one transaction, pieces first, then folder entries, then
			// the content row. A failure rolls back, and switching auto-commit back on in finally
			// commits the work, as JDBC does when auto-commit is turned on inside a transaction.
			daoController.getConnection().setAutoCommit(false);
			stmt=daoController.getConnection().prepareStatement("delete from filedataparts where fileid=?");
			stmt.setString(1,id);
			stmt.execute();
			stmt.close();
			// Removes every files row for this digest, in whichever folders it was imported.
			stmt=daoController.getConnection().prepareStatement("delete from files where fileid=?");
			stmt.setString(1,id);
			stmt.execute();
			stmt.close();
			stmt=daoController.getConnection().prepareStatement("delete from filescontent where id=?");
			stmt.setString(1,id);
			stmt.execute();
		}catch(SQLException e){
			rollback();
			throw new DAOException("Unexpected error on file removal : "+e.getMessage(),e);
		}finally{
			enableAutoCommit();
			closeStatements(new Statement[]{stmt});
		}
	}

	public InputStream getFile(String id) throws DAOException {
		PreparedStatement stmt=null;
		InputStream rc=null;
		try {
			stmt= daoController.getConnection().prepareStatement(
			"select filepart from filedataparts where fileid=? order by sortkey");
			stmt.setString(1,id);
			ResultSet rs=stmt.executeQuery();
			// All pieces are gathered in memory, so the returned stream holds the whole file; an
			// id with no pieces gives an empty stream.
			ByteArrayOutputStream b=new ByteArrayOutputStream();
			while(rs.next()){
				b.write(rs.getBytes("filepart"));
			}
			rc=new ByteArrayInputStream(b.toByteArray());
		} catch(SQLException e){
			throw new DAOException("Unexpected error on images reading : "+e.getMessage(),e);
		} catch (IOException e) {
			throw new DAOException("Unexpected error on images reading : "+e.getMessage(),e);
		} finally{
			closeStatements(new Statement[]{stmt});
		}
		return rc;
	}

	private String getDigest(String fileName, InputStream is, List pieces) throws DAOException {
		String rc=null;
		try {
			MessageDigest digester=MessageDigest.getInstance("MD5");
			// The name is hashed, in the platform default charset, before the bytes, so the same
			// content under another name gets a different digest.
			digester.update(fileName.getBytes());
			try {
				// Reading continues until the stream reports its end.
				byte[] buffer = new byte[2000];
				int read = is.read(buffer);
				while(read != -1){
					// Each piece is copied at the length actually read, since a read may fill less
					// than the buffer; e.g. 4500 bytes may arrive as pieces of 2000, 2000 and 500.
					byte[] piece = new byte[read];
					System.arraycopy(buffer, 0, piece, 0, read);
					digester.update(piece);
					pieces.add(piece);
					read = is.read(buffer);
				}
			} catch (IOException e) {
				// A read error comes out as an unchecked RuntimeException, not as DAOException.
				throw new RuntimeException("Can't read file:"+e.getMessage());
			}
			// The 16 digest bytes are written as 32 hex digits.
			rc= String.format("%032x", new BigInteger(1, digester.digest()));
		} catch (NoSuchAlgorithmException e1) {
			throw new DAOException(e1);
		}
		return rc;
	}
}
